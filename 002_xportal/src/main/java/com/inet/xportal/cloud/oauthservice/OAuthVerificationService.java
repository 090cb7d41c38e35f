/*
 * Resolves a user API key to a keychain value and returns an empty string whenever it cannot. The
 * public verification entry point stores the request in a field and tries the keychain when the
 * request matches its address pattern; otherwise it asks the management service through
 * restExpose. The protected overloads build keys of the form userApiKey:key,context[,scope] and
 * read the stored request, so they rely on the entry point running first.
 */
package com.inet.xportal.cloud.oauthservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.nosql.web.cache.KeychainManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.impl.SimpleOAuthService;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthVerificationService extends SimpleOAuthService {

	protected static final Logger logger = LoggerFactory.getLogger(OAuthVerificationService.class);

	protected HttpServletRequest request = null;

	/**
	 * A keychain entry of one element is the answer itself. A two-element entry headed VERIFY is
	 * resolved again through verification; for any other entry the second element is returned. No
	 * entry removes the key and throws.
	 */
	private String keychain(HttpServletRequest request, String keychain) throws Exception {
		String[] result = KeychainManager.INSTANCE.verify(request, keychain);
		if (result == null || result.length <= 0) {
			KeychainManager.INSTANCE.keychain().removeItem(keychain);
			throw new Exception(keychain + " is not found!");
		}
		if (result.length == 1) return result[0];
		if ("VERIFY".equals(result[0])) return verification(result[1]);
		return result[1];
	}

	protected final String verification(String userkey) {
		return verification(userkey, WebContext.INSTANCE.cache().getWebContext(),
				WebContext.INSTANCE.cache().getCloudDomain());
	}

	protected final String verification(String userkey, String context, String scope) {
		// For userkey k1, context ctx and scope dom the key is userApiKey:k1,ctx,dom; any failure
		// removes that key and yields an empty string.
		String format = String.format("%s%s,%s,%s", "userApiKey:", userkey, context, scope);
		try {
			logger.debug("verification: keychain({})", format);
			return keychain(request, format);
		} catch (Throwable er) {
			KeychainManager.INSTANCE.keychain().removeItem(format);
			logger.warn("verification({}) fail.", format, er);
			return "";
		}
	}

	public final String verification(HttpServletRequest request, String userkey, String scope) {
		String keychain = KeychainManager.INSTANCE.getAddress(request);
		String pattern = KeychainManager.INSTANCE.getPattern(request);
		logger.debug("Verify request {} of pattern : {}", keychain, pattern);
		this.request = request;
		try {
			if (KeychainManager.INSTANCE.requestMatched(request, keychain, pattern)) {
				String verification = verification(userkey, scope);
				logger.debug("Matched {} keychain requestMatched.", verification);
				if (StringUtils.hasLength(verification)) return verification;
			}

			String[] validate = MngmFactoryManager.INSTANCE.service().restExpose(keychain,
					WebContext.INSTANCE.cache().getApplication(), userkey, scope, request.getContentLength());
			logger.debug("restExpose matched {}", validate);
			// Anything but exactly three elements is a rejection. Index 0 is then looked up as a
			// user key, and indexes 1 and 2 become the organisation and client id attributes.
			if (validate == null || validate.length != 3) return "";
			request.setAttribute("__restful_organid", validate[1]);
			request.setAttribute("__restful_clientid", validate[2]);
			return verification(validate[0]);
		} catch (Throwable er) {
			return verification(userkey, scope);
		}
	}

	protected String verification(String userkey, String context) {
		String format = String.format("%s%s,%s", "userApiKey:", userkey, context);
		logger.debug("Loading {} apikey.", userkey);
		try {
			return keychain(request, format);
		} catch (Throwable er) {
			KeychainManager.INSTANCE.keychain().removeItem(format);
			logger.warn("verification({}) fail.", userkey, er);
			return "";
		}
	}
}
