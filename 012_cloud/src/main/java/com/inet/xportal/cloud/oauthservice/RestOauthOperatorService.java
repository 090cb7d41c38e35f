/*
 * Base for REST operators that forward calls with the signed-in user's API key and secret key
 * added to the parameters. A subclass supplies a two-element context through oauthContext.
 * oauthRestfull combines that context with the authorized user into a cache key. The loader
 * fetches the key pair from the management proxy and returns it as "apikey,secretkey", which is
 * then split back into two values. Every path that does not yield a non-empty API key ends in
 * UnauthenticatedException.
 */
package com.inet.xportal.cloud.oauthservice;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.web.restapi.RestOperatorService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestOauthOperatorService extends RestOperatorService {
	final protected static Logger logger = LoggerFactory.getLogger(RestOauthOperatorService.class);
	
	/**
	 * Up to 10240 entries, each evicted after 15 unused minutes. Loads that throw are not stored,
	 * so a user who was not found is looked up again on the next call.
	 */
	private final LoadingCache<String, String> contextchain;
	private CacheLoader<String, String> contextchainLoader = new CacheLoader<String, String>(){
		@Override
		public String load(String value) throws Exception {
			String[] paras = value.substring("userApiKey:".length()).split(",");
			ClientPairKey clientPair = FirmServiceUtil.proxyMngm().userApiKey(null, paras[0], paras[1], paras[2]);
			logger.debug("getAuthorizedUser {} found key : {}", paras[0], clientPair);
			if (clientPair == null || !StringUtils.hasLength(clientPair.getClientID())){
				throw new Exception(paras[0]+" is not found!");
			}
			return String.format("%s,%s", clientPair.getApikey(), clientPair.getSecretkey());
		}
		
	};
	
	public RestOauthOperatorService(){
		contextchain = CacheBuilder.newBuilder().maximumSize(10240L).expireAfterAccess(15, TimeUnit.MINUTES).build(contextchainLoader);
	}
	
	abstract protected String[] oauthContext();
	
	protected String getAuthorizedUser(){
		return SecurityUtil.getPrincipal();
	}
	
	final protected Map<String, String> oauthRestfull(Map<String, String> parameterMap){
		String[] oauthContext = oauthContext();
		if (oauthContext != null && oauthContext.length==2){
			logger.debug("Application Context {} and {}", oauthContext[1],oauthContext[0]);
			try{
				// Element 1 goes into the second slot and element 0 into the third, the order in
				// which the loader passes them to userApiKey. For example, user u with context {a,
				// b} gives userApiKey:u,b,a.
				String userkey = contextchain.get(String.format("userApiKey:%s,%s,%s", getAuthorizedUser(), oauthContext[1], oauthContext[0]));
				if (StringUtils.hasLength(userkey)){
					String[] keypair = userkey.split(",");
					if (keypair == null || !StringUtils.hasLength(keypair[0])){
						logger.debug("Userkey {} of this request fail.", getAuthorizedUser());
						throw new UnauthenticatedException("Access denied!");
					}
					Map<String, String> volatileParams;
					if (parameterMap == null){
						volatileParams = new HashMap<String,String>();
					} else {
						// Copied so the caller's map is left unchanged; a null map yields one that
						// holds only the two key entries.
						volatileParams = new HashMap<String,String>(parameterMap);
					}
					volatileParams.put("_apikey", keypair[0]);
					volatileParams.put("_seckey", keypair[1]);
					return volatileParams;
				} 
				
				logger.warn("Userkey {} of this request fail.", getAuthorizedUser());
			} catch (Throwable e) {
				logger.warn("oauthRestfull(3) fail.", e);
			}
		} else {
			logger.warn("Context application is not registered!");
		}
		
		throw new UnauthenticatedException("Access denied!");
	}
}
