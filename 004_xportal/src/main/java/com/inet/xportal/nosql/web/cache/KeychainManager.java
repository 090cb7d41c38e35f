/*
 * Answers whether a request's pattern and address match, and resolves API keys to client IDs,
 * keeping each answer in one shared local cache named keychains. requestMatched builds a composite
 * key and passes it to verify. verify returns a cached value if there is one; otherwise it asks
 * SiteProfileUtil.lotusProxy(), caches the answer and returns it. Cached api key values read
 * clientID;organizationID, and a known organization ID is copied onto the request as
 * __restful_organid.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.XParamUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum KeychainManager {
	
	INSTANCE;
	
	private static final Logger logger = LoggerFactory.getLogger(KeychainManager.class);
	public static final String REQUEST_KEY = "requestMatched:";
	public static final String USERAPI_KEY = "userApiKey:";
	private final KeychainCacheManager instance = new KeychainCacheManager();
	
	public KeychainCacheManager keychain() {
		return instance;
	}
	
	public String getAddress(HttpServletRequest request) {
		return NetworkUtil.getAddress(request);
	}
	
	/**
	 * A non-empty __csrf_prevent header wins; otherwise the value of getWebContext() from the
	 * shared cache becomes the pattern.
	 */
	public String getPattern(HttpServletRequest request) {
		String pattern = request.getHeader("__csrf_prevent");
		if(!StringUtils.hasLength(pattern)) {
			pattern = WebContext.INSTANCE.cache().getWebContext();
		}
		return pattern;
	}
	
	public boolean requestMatched(HttpServletRequest request) {
		return this.requestMatched(request, getAddress(request), getPattern(request));
	}
	
	/**
	 * The cache key is "requestMatched:<cloud domain>,<pattern>,<address>". verify splits it back
	 * at the first and last commas, so only the pattern may contain commas.
	 */
	public boolean requestMatched(HttpServletRequest request, String address, String pattern) {
		// Any Throwable from building the key or from verify is caught, so a failed lookup answers
		// false instead of failing the request.
		try {
			String[] values = this.verify(request,
					String.format("%s%s,%s,%s", 
							REQUEST_KEY, 
							WebContext.INSTANCE.cache().getCloudDomain(), 
							pattern, 
							address));
			logger.debug("requestMatched found {} value", values);
			return values != null && values.length > 0 ? XParamUtils.getBoolean(values[0], Boolean.FALSE) : false;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Keys starting with userApiKey: are api key lookups, and every other key is parsed as a
	 * requestMatched: key.
	 */
	public String[] verify(HttpServletRequest request, String key) throws Exception {
		if(keychain().contains(key)) {
			String value = keychain().getItem(key);
			// api key entries carry credentials, so only their prefix is logged
			logger.debug("verify {} is found {} value", key.startsWith(USERAPI_KEY) ? USERAPI_KEY : key, value);
			if(key.startsWith(USERAPI_KEY)) {
				// Example: a cached abc;org1 returns abc and sets org1 on the request, while abc;
				// splits to just abc because split drops trailing empty strings.
				String[] parts = value.split(";");
				if(request != null && parts.length > 1 && StringUtils.hasLength(parts[1])) {
					request.setAttribute("__restful_organid", parts[1]);
				}
				return new String[]{parts[0]};
			}
			return new String[]{value};
		}
		if(key.startsWith(USERAPI_KEY)) {
			// Three comma-separated parts use the three-argument lookup; any other count uses the
			// two-argument one, which reads parts[1].
			String[] parts = key.substring(USERAPI_KEY.length()).split(",");
			if(parts.length == 3) {
				ClientPairKey clientKey = SiteProfileUtil.lotusProxy().userApiKey(parts[0], parts[1], parts[2]);
				if(clientKey == null || !StringUtils.hasLength(clientKey.getClientID())) {
					throw new Exception(parts[0] + " is not found!");
				}
				// the api key with organization id
				if(StringUtils.hasLength(clientKey.getUuid())) {
					if(request != null) {
						request.setAttribute("__restful_organid", clientKey.getUuid());
					}
					keychain().setItem(key, clientKey.getClientID() + ";" + clientKey.getUuid());
				}
				else {
					keychain().setItem(key, clientKey.getClientID() + ";");
				}
				return new String[] {clientKey.getClientID()};
			}
			else {
				ClientPairKey clientKey = SiteProfileUtil.lotusProxy().userApiKey(parts[0], parts[1]);
				if(clientKey == null || !StringUtils.hasLength(clientKey.getClientID())) {
					throw new Exception(parts[0] + " is not found!");
				}
				// If the returned api key differs from the one given, nothing is cached and the
				// two-element VERIFY form with the client ID is returned.
				if(parts[0].equals(clientKey.getApikey())) {
					// the api key with organization id
					if(StringUtils.hasLength(clientKey.getUuid())) {
						keychain().setItem(key, clientKey.getClientID() + ";" + clientKey.getUuid());
						if(request != null) {
							request.setAttribute("__restful_organid", clientKey.getUuid());
						}
					}
					else {
						keychain().setItem(key, clientKey.getClientID() + ";");
					}
					return new String[] {clientKey.getClientID()};
				}
				else {
					return new String[] {"VERIFY", clientKey.getClientID()};
				}
			}
		}
		// Example: requestMatched:d,p,q,h gives domain d, pattern p,q and address h; the boolean
		// is cached as T or F, so while it stays cached later calls skip the proxy.
		String rest = key.substring(REQUEST_KEY.length());
		int first = rest.indexOf(','), last = rest.lastIndexOf(',');
		String result = 
				SiteProfileUtil.lotusProxy().requestMatched(rest.substring(0, first),
						rest.substring(first + 1, last), rest.substring(last + 1)) ? "T" : "F";
		keychain().setItem(key, result);
		return new String[] {result};
	}
	
	public class KeychainCacheManager extends LocalCacheManager<String> {
		
		private KeychainCacheManager() {
			super("keychains", 30L);
		}
		
	}

}
