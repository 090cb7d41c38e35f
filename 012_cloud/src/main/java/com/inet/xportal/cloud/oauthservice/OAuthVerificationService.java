/*
 * Resolves OAuth client IDs for API callers and checks whether a request's pattern and source
 * address are allowed. Every answer from the management proxy is kept in one loading cache, keyed
 * by prefixed strings. The public entry point first asks, through the cache, whether the cloud
 * domain, pattern and client address match. Only a "T" answer moves on to the two-part client
 * lookup, which may fall back to the three-part lookup using the web context and cloud domain. Any
 * lookup failure is logged and returned as an empty string.
 */
package com.inet.xportal.cloud.oauthservice;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.impl.SimpleOAuthService;
import com.inet.xportal.web.util.NetworkUtil;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthVerificationService extends SimpleOAuthService {
	final protected static Logger logger = LoggerFactory.getLogger(OAuthVerificationService.class);
	
	protected HttpServletRequest request;
	/**
	 * Holds both "T"/"F" match results and resolved client IDs, up to 10240 entries, each dropped
	 * after 15 unused minutes. A changed proxy answer is not seen while its entry stays in use.
	 * Guava stores no result for a load that throws, so failed lookups are retried.
	 */
	private final LoadingCache<String, String> keychain;
	private CacheLoader<String, String> keychainLoader = new CacheLoader<String, String>(){
		@Override
		public String load(String value) throws Exception {
			// Keys are split on commas, so no part may contain one. A three-part key returns the
			// proxy's client ID directly. A two-part key returns the ID only when the proxy's API
			// key equals the first part; otherwise it resolves the ID again through the three-part
			// key.
			if (value.startsWith("userApiKey:")) {
				String[] paras = value.substring("userApiKey:".length()).split(",");
				if (paras.length == 3){
					ClientPairKey clientPair = FirmServiceUtil.proxyMngm().userApiKey(null, paras[0], paras[1], paras[2]);
					logger.debug("verification {} found : {}", paras[0], clientPair);
					if (clientPair == null || !StringUtils.hasLength(clientPair.getClientID())){
						throw new Exception(paras[0]+" is not found!");
					}
					return clientPair.getClientID();
				} 
				
				ClientPairKey clientPair = FirmServiceUtil.proxyMngm().userApiKey(null, paras[0], paras[1]);
				logger.debug("Found : {}", clientPair);
				if (clientPair == null || !StringUtils.hasLength(clientPair.getClientID())){
					throw new Exception(paras[0]+" is not found!");
				}
				if (paras[0].equals(clientPair.getApikey())){
					return clientPair.getClientID();
				}
				
				return verification(clientPair.getClientID());
			}
			
			// Any key without the userApiKey prefix is read as a requestMatched key, so
			// "requestMatched:d,p,a" yields the domain d, pattern p and address a.
			String[] paras = value.substring("requestMatched:".length()).split(",");
			return FirmServiceUtil.proxyMngm().requestMatched(paras[0], paras[1], paras[2])?"T":"F";
		}
		
	};
	
	public OAuthVerificationService(){
		keychain = CacheBuilder.newBuilder().maximumSize(10240L).expireAfterAccess(15, TimeUnit.MINUTES).build(keychainLoader);
	}
	
	final protected String verification(String clientID){
		return verification(clientID, WebContext.INSTANCE.cache().getWebContext(), WebContext.INSTANCE.cache().getCloudDomain());
	}
	
	final protected String verification(String clientID, String enverimentKey, String cloudDomain){
		try{
			return keychain.get(String.format("userApiKey:%s,%s,%s", clientID, enverimentKey, cloudDomain));
		} catch (Throwable e){
			logger.warn("verification(3) fail.", e);
		}
		
		return "";
	}
	
	final public String verification(HttpServletRequest request, String clientID, String enverimentKey){
		logger.debug("Request {} is restriction verification from address: {}", request.getPathInfo() );
		String address = NetworkUtil.getAddress(request);
		String pattern = request.getHeader("__csrf_prevent");
		if (!StringUtils.hasLength(pattern)){
			pattern = request.getParameter("apikey");
		}
		logger.debug("Verify request {} of pattern : {}", address, pattern);
		
		try {
			// When both the header and the parameter are missing, pattern is null, and
			// String.format writes it into the key as the text null.
			boolean isValidated = keychain.get(String.format("requestMatched:%s,%s,%s", WebContext.INSTANCE.cache().getCloudDomain(), pattern, address)).equals("T");
			if (isValidated){
				// Stored in the protected field, where subclasses can reach it, before the client
				// lookup runs.
				this.request = request;
				return verification(clientID, enverimentKey);
			}
		} catch (Throwable e) {
			logger.warn("requestMatched verification fail.", e);
		}
		return "";
	}
	
	protected String verification(String clientID, String enverimentKey){
		logger.debug("Loading {} api key.", clientID);

		try{
			return keychain.get(String.format("userApiKey:%s,%s", clientID, enverimentKey));
		} catch (Throwable e){
			logger.warn("verification(2) fail.", e);
		}
		
		return "";
	}
}
