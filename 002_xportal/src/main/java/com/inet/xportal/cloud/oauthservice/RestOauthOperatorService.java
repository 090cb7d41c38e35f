/*
 * Base for REST operators that turn the current user into an api key and secret key pair.
 * oauthRestfull builds a key from the authorized user and the oauthContext pair and reads it
 * through a per-instance Guava cache whose loader asks the management service. It returns a copy
 * of the caller's parameters with _apikey and _seckey added. Subclasses choose whose keys are
 * fetched by overriding getAuthorizedUser and oauthContext.
 */
package com.inet.xportal.cloud.oauthservice;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.nosql.web.model.ClientPairKey;
import com.inet.xportal.web.context.WebContext;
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

	public RestOauthOperatorService() {
		super();
	}

	protected static final Logger logger = LoggerFactory.getLogger(RestOauthOperatorService.class);

	private final LoadingCache<String, String> contextchain;

	private CacheLoader<String, String> contextchainLoader = new CacheLoader<String, String>() {

		@Override
		public String load(String key) throws Exception {
			String[] split = key.substring("userApiKey:".length()).split(",");// user, application context, cloud domain
			ClientPairKey pair = MngmFactoryManager.INSTANCE.service().userApiKey(null, split[0], split[1], split[2]);
			logger.debug("getAuthorizedUser {} found key : {}", split[0], pair);
			if (pair == null || !StringUtils.hasLength(pair.getClientID()))
				throw new Exception(split[0] + " is not found!");
			return String.format("%s,%s", pair.getApikey(), pair.getSecretkey());
		}
	};
	{
		// This block must stay below contextchainLoader: initializers run in textual order, so
		// placed earlier it would build the cache with a null loader. The cache holds at most
		// 10240 entries and drops each one 15 minutes after its last access.
		contextchain = CacheBuilder.newBuilder().maximumSize(10240L).expireAfterAccess(15, TimeUnit.MINUTES)
				.build(contextchainLoader);
	}

	/**
	 * Index 0 is the cloud domain and index 1 the web context; oauthRestfull depends on that
	 * order.
	 */
	protected String[] oauthContext() {
		return new String[] { WebContext.INSTANCE.cache().getCloudDomain(),
				WebContext.INSTANCE.cache().getWebContext() };
	}

	protected String getAuthorizedUser() {
		return SecurityUtil.getPrincipal();
	}

	protected final Map<String, String> oauthRestfull(Map<String, String> user) {
		String[] context = oauthContext();
		if (context == null || context.length != 2) {
			logger.warn("Context application is not registered!");
			throw new UnauthenticatedException("Access denied!");
		}
		logger.debug("Application Context {} and {}", context[1], context[0]);
		try {
			String value = contextchain
					.get(String.format("%s%s,%s,%s", "userApiKey:", getAuthorizedUser(), context[1], context[0]));
			if (StringUtils.hasLength(value)) {
				String[] keys = value.split(",");
				if (keys == null || !StringUtils.hasLength(keys[0])) {
					logger.debug("Userkey {} of this request fail.", getAuthorizedUser());
					throw new UnauthenticatedException("Access denied!");
				}
				Map<String, String> newParams = user == null ? new HashMap<>() : new HashMap<>(user);
				newParams.put("_apikey", keys[0]);
				newParams.put("_seckey", keys[1]);
				return newParams;
			}
			logger.warn("Userkey {} of this request fail.", getAuthorizedUser());
		} catch (Throwable er) {
			logger.warn("oauthRestfull(3) fail.", er);
		}
		throw new UnauthenticatedException("Access denied!");
	}
}
