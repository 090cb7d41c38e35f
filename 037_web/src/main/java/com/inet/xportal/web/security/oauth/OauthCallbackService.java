/*
 * Data service mapped to oauth/callback that finishes an OAuth login for the client named in the
 * client_name parameter. It checks that the cached settings enable OAuth clients, looks the client
 * up in the ini service context, builds a pac4j Config for it, wraps the servlet pair in a
 * J2EContext and runs OauthCallbackLogic. Every rejection goes through failAction, which redirects
 * to the cached failure URL and returns the text FAIL.
 */
package com.inet.xportal.web.security.oauth;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.config.ClientOauthConfig;
import com.inet.xportal.web.security.config.ShiroProfileManager;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.util.WebUtils;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.engine.CallbackLogic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Callback for all of OAuth2 protocol, it'll handle all authentication and token logic
 *
 */
@Named("oauthcallback")// name of services for Spring Application Context
@XPortalDataService(description = "Callback service")
@XPortalPageRequest(uri = "oauth/callback", result = "json-xstream")
public class OauthCallbackService extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(OauthCallbackService.class);

	public static final String OAUTH_LOGIC_CALLBACK_URI = "oauth/callback";

	/**
	 * One logic instance is shared by all requests handled by this service.
	 */
	private final CallbackLogic<Object, J2EContext> callbackLogic = new OauthCallbackLogic<>();

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
			throws WebOSBOException {
		if (!CloudAASService.INSTANCE.cache().isOauthClient()) {
			return failAction(action);
		}
		String clientName = XParamUtils.getString("client_name", params);
		if (!StringUtils.hasLength(clientName)) {
			logger.info("Missing callback parameter!");
			// Each parameter is logged to show what arrived without a client name.
			for (String key : params.keySet()) {
				logger.info("Information: {} value : {}", key, params.get(key));
			}
			return failAction(action);
		}

		// Maps client names to their configured value arrays; a null map or an unknown name falls
		// through to failAction.
		Map<String, String[]> clients = ConfigureLoader.INSTANCE.ini().getServiceContext().oauthClients();

		if (clients != null && clients.containsKey(clientName)) {

			String[] cValues = clients.get(clientName);

			// The first two configured values feed getConfig, and fewer than two fails the
			// request.
			if (cValues != null && cValues.length >= 2) {

				ClientOauthConfig config = new ClientOauthConfig();
				Config cnfg = config.getConfig(clientName, cValues[0], cValues[1]);
				if (cnfg == null)
					return failAction(action);

				final J2EContext context = ShiroProfileManager.getJ2EContext(clientName, "",
						action.getHttpServletRequest(), action.getHttpServletResponse());
				// The adapter lambda produces null for every action; when perform returns null,
				// the client name becomes the response body.
				Object object = callbackLogic.perform(context, cnfg, (c, config1) -> null, null, null, true, false,
						clientName);
				if (object == null) {
					object = clientName;
				}
				return new ObjectWebDataservice<Object>(object);
			} else {
				return failAction(action);
			}
		}

		return failAction(action);
	}

	private WebDataService failAction(final AbstractBaseAction action) {
		// Redirect errors are swallowed so that the FAIL body is still returned.
		try {
			WebUtils.issueRedirect(action.getHttpServletRequest(), action.getHttpServletResponse(),
					CloudAASService.INSTANCE.cache().getFailureUrl());
		} catch (Throwable e) {
		}
		return new ObjectWebDataservice<String>("FAIL");
	}
}
