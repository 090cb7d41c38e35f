/*
 * Base for data services that need an OAuth profile for a client configured in the INI service
 * context. The final service() checks that clients are configured and that the requested client,
 * or the default SecurityUtil.clientName(), is one of them. For the default client, the profile is
 * built directly from the current action. Any other client needs at least two configured
 * parameters to build a pac4j Config, and is then authenticated through OauthSecurityLogic with a
 * J2EContext wrapping the servlet request and response. The resulting profile, possibly null, goes
 * to the subclass's service().
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.security.config.ClientOauthConfig;
import com.inet.xportal.web.security.config.ShiroProfileManager;
import com.inet.xportal.web.security.oauth.OauthSecurityLogic;
import com.inet.xportal.web.util.OauthProfileUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.engine.SecurityLogic;
import org.pac4j.core.profile.CommonProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OauthVerifyAbstraction extends DataServiceMarker {

	protected final static Logger logger = LoggerFactory.getLogger(OauthVerifyAbstraction.class);

	/**
	 * One security logic object is shared by every call to this service instance; it is created
	 * when the instance is.
	 */
	protected final SecurityLogic<Object, J2EContext> securityLogic = new OauthSecurityLogic<Object, J2EContext>();

	private CommonProfile authentication(String clientName, final Config config,
			J2EContext context, AbstractBaseAction action, Map<String, Object> requestParams)
			throws WebOSBOException {
		// the profile is built from the original context once access is granted; a 401 yields no profile
		return (CommonProfile) securityLogic.perform(
				context,
				config,
				(ctx, profiles, parameters) -> OauthProfileUtil.profileBuilder(context),
				(status, ctx) -> 401 != status ? OauthProfileUtil
						.profileBuilder(context) : null,
				clientName, null, null, Boolean.TRUE);
	}

	/**
	 * Converts a pac4j profile into the portal's BaseUserModel for the given client name.
	 */
	protected final BaseUserModel getProfile(String clientName, CommonProfile profile) {
		return OauthProfileUtil.profileBuilder(clientName, profile);
	}

	protected abstract WebDataService service(String clientName, CommonProfile profile, AbstractBaseAction action, Map<String, Object> context)
			throws WebOSBOException;

	@Override
	protected final WebDataService service(AbstractBaseAction action, Map<String, Object> context) throws WebOSBOException {

		// Maps each configured client name to its parameter array; an empty or missing map ends
		// the request with a message string instead of an exception.
		final Map<String, String[]> clients = ConfigureLoader.INSTANCE.ini().getServiceContext().oauthClients();
		if (CollectionUtils.isEmpty(clients)) {
			return new ObjectWebDataservice<Object>("oauthClient is not empty!");
		}

		// The "client" parameter falls back to the default client name; an empty value, or one
		// that is not configured, gets the same message string.
		final String clientSetting = XParamUtils.getString("client", context, SecurityUtil.clientName());
		if (!StringUtils.hasLength(clientSetting)) {
			return new ObjectWebDataservice<Object>("oauthClient is not setup from management.");
		}
		if (!clients.containsKey(clientSetting)) {
			return new ObjectWebDataservice<Object>("oauthClient is not setup from management.");
		}

		// The default client needs no external round trip; its profile comes from the current
		// action.
		if (clientSetting.equals(SecurityUtil.clientName())) {
			final CommonProfile profile = OauthProfileUtil.profileBuilder(action);
			return service(clientSetting, profile, action, context);
		}

		CommonProfile appProfile;

		String params[] = clients.get(clientSetting);
		// Fewer than two parameters throws, because the first two are used as the values passed to
		// getConfig below.
		if (params.length < 2) {
			logger.warn("oauthClient is not setup with parameter");
			throw new WebOSBOException("oauthClient is not setup with parameter");
		}

		ClientOauthConfig clientOauthConfig = new ClientOauthConfig();
		Config config = clientOauthConfig.getConfig(clientSetting, params[0], params[1]);

		if (config == null) {
			logger.warn("oauthClient is not setup with parameter");
			throw new WebOSBOException("oauthClient is not setup with parameter");
		}

		// The context carries the client name, a value read with XParamUtils using the
		// SecurityUtil.userToken() key, and the servlet request and response, so the OAuth flow
		// can read and write the HTTP exchange.
		appProfile = authentication(clientSetting,
				config,
				ShiroProfileManager.getJ2EContext(clientSetting,
						XParamUtils.getString(SecurityUtil.userToken(), ""),
						action.getHttpServletRequest(),
						action.getHttpServletResponse()),
				action, context);

		// appProfile is null when the security logic answers 401, so subclasses must accept a null
		// profile.
		return service(clientSetting, appProfile, action, context);
	}
}
