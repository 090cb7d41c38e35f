/*
 * Marks messages as read on the unified push server, either those from one sender or all of them,
 * and wraps the server's reply in a {"result": ...} JSON string. The sender comes from the request
 * parameters and becomes the last path segment. Without a key pair for the current user, the reply
 * is "{}".
 */
package com.inet.xportal.unifiedpush.dataservice;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.RestEasy3Util;
import com.inet.xportal.web.util.XParamUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

@Named("unifiedpushmsgreadmark")
@XPortalDataService(roles = "$firm_user", description = "Unified Push service")
@XPortalPageRequest(uri = "message/readmark", result = "json-string")
public class MessageReadMarkDataservice extends AbstractDataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The sender is read before the key lookup. A missing or empty sender selects the /all
		// path instead.
		String sender = XParamUtils.getString("sender", params);
		ClientPairKey apikey = this.loadApiKey();
		if (apikey != null) {
			Map<String, String> searchParams = new HashMap<>();
			searchParams.put("_apikey", apikey.getApikey());
			searchParams.put("_seckey", apikey.getSecretkey());
			logger.debug("Get Unified path {}", pushBO.getUnifiedServer());
			String servicePath = pushBO.getUnifiedServer();
			if (servicePath.endsWith("/")) {
				servicePath += "service/message/read";
			} else {
				servicePath += "/service/message/read";
			}
			if (StringUtils.hasLength(sender)) {
				// The sender is percent-encoded as a single path segment, so it cannot add
				// segments to the URL. For example, "a b/c" becomes "a%20b%2Fc".
				servicePath += "/" + pathSegment(sender);
			} else {
				servicePath += "/all";
			}
			logger.debug("Request to server: {}", servicePath);
			String value = RestEasy3Util.postJson(servicePath, searchParams);
			logger.debug("Value :{}", value);
			// The server's reply text is placed, as it is, between the quotes of the result value.
			return new ObjectWebDataservice(
					"{\"result\":\"" + value + "\"}");
		}
		return new ObjectWebDataservice("{}");
	}

	/**
	 * Encodes a value for one URL path segment. URLEncoder produces form encoding, so "+" for a
	 * space is turned into %20, while a literal plus is already %2B. A bare "." or ".." becomes
	 * "%2E" or "%2E%2E" so it is not read as a relative path step. UTF-8 is always supported, so
	 * the catch only wraps the checked exception.
	 */
	private static String pathSegment(String value) {
		try {
			String encoded = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
			if (".".equals(encoded) || "..".equals(encoded)) {
				return encoded.replace(".", "%2E");
			}
			return encoded;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
