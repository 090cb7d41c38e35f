/*
 * Maps OAuth client credentials to and from name/value pairs stored under the reference
 * "CLOUD-OAUTH-SERVICE". Each pair is named client_attribute, where the attribute is "key" or
 * "secret". init seeds placeholder pairs for every configured client, and transfer reads stored
 * pairs back into a per-client array holding [key, secret].
 */
package com.inet.xportal.module.web.util;

import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.web.security.config.ClientOauthConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.StringUtils;

public class OauthServiceUtil {

	/**
	 * Points at the same list object as ClientOauthConfig.clients rather than a copy.
	 */
	public static final List<String> clients = ClientOauthConfig.clients;
	public static final String ATTRIBUTE_KEY = "key";

	public static final String ATTRIBUTE_SECRET = "secret";

	public static boolean exists(String name) {
		return ClientOauthConfig.clientExists(name);
	}

	public static void init(HashSet<PairValueModel> set) {
		for (String client : clients) {
			init(set, client, ATTRIBUTE_KEY);
			init(set, client, ATTRIBUTE_SECRET);
		}
	}

	/**
	 * The placeholder value is "###". Whether a pair is already present depends on
	 * PairValueModel's equals and hashCode.
	 */
	public static void init(HashSet<PairValueModel> set, String client, String attribute) {
		PairValueModel pair = init(client, attribute, "###");
		if (!set.contains(pair)) {
			set.add(pair);
		}
	}

	public static PairValueModel init(String client, String attribute, String value) {
		PairValueModel pair = new PairValueModel();
		pair.setReference("CLOUD-OAUTH-SERVICE");
		pair.setName(client + "_" + attribute);
		pair.setValue(value);
		return pair;
	}

	/**
	 * Splits at the first underscore only. For example, "google_key" gives ["google","key"], while
	 * "a_b_key" gives ["a","b_key"]. Names with no underscore, a leading underscore, or no text
	 * return null.
	 */
	public static String[] nameDecode(String name) {
		if (StringUtils.hasLength(name)) {
			int index = name.indexOf("_");
			if (index > 0) {
				return new String[] { name.substring(0, index), name.substring(index + 1) };
			}
		}
		return null;
	}

	/**
	 * Each client maps to a two-element array: index 0 is the key and index 1 is the secret, and
	 * both start as "". Attribute names are compared case-insensitively. A pair with any other
	 * attribute still creates the client entry but fills neither slot.
	 */
	public static Map<String, String[]> transfer(SearchDTO<PairValueModel> clients) {
		Map<String, String[]> maps = new HashMap<String, String[]>();
		if (clients != null && clients.getTotal() > 0) {
			for (PairValueModel pair : clients.getItems()) {
				String[] clientAndAttr = nameDecode(pair.getName());
				if (clientAndAttr != null) {
					if (!maps.containsKey(clientAndAttr[0])) {
						maps.put(clientAndAttr[0], new String[] { "", "" });
					}
					if (ATTRIBUTE_KEY.equalsIgnoreCase(clientAndAttr[1])) {
						maps.get(clientAndAttr[0])[0] = pair.getValue();
					} else if (ATTRIBUTE_SECRET.equalsIgnoreCase(clientAndAttr[1])) {
						maps.get(clientAndAttr[0])[1] = pair.getValue();
					}
				}
			}
		}
		return maps;
	}
}
