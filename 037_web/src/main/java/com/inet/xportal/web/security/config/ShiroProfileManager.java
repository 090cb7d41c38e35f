/*
 * Binds pac4j profiles to the Shiro subject of the current request, narrowing profile lookups to a
 * single client. getJ2EContext stores the client name, and an optional ticket, as request
 * attributes and builds the pac4j context. The overridden get and getAll read that client name
 * back so they return only the profile saved under it. save stores a profile through pac4j and, if
 * the subject is not yet authenticated, logs it in through populateSubject. It then records login
 * analytics and a system log entry, so the filtering and ticket only take effect on contexts built
 * by getJ2EContext.
 */
package com.inet.xportal.web.security.config;

import com.inet.xportal.web.analytics.LogAnalyticBO;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.model.SystemLogMessage;
import com.inet.xportal.web.security.env.ShiroSessionStore;
import com.inet.xportal.web.security.token.Pac4jToken;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.authorization.authorizer.Authorizer;
import org.pac4j.core.authorization.authorizer.IsFullyAuthenticatedAuthorizer;
import org.pac4j.core.authorization.authorizer.IsRememberedAuthorizer;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.core.exception.TechnicalException;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;
import org.pac4j.core.profile.ProfileManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiroProfileManager extends ProfileManager<CommonProfile> {

	private static final Logger logger = LoggerFactory.getLogger(ShiroProfileManager.class);

	private static final Authorizer<CommonProfile> IS_REMEMBERED_AUTHORIZER = new IsRememberedAuthorizer();
	private static final Authorizer<CommonProfile> IS_FULLY_AUTHENTICATED_AUTHORIZER = new IsFullyAuthenticatedAuthorizer();

	/**
	 * The client name is set on the servlet request itself, so getClient sees it through any
	 * context built on this request. The ticket is set only when non-empty, and save then falls
	 * back to an empty string.
	 */
	public static J2EContext getJ2EContext(final String clientName, final String ticket, final HttpServletRequest request, final HttpServletResponse response) {
		request.setAttribute("client_name", clientName);
		final J2EContext webContext = new J2EContext(request, response, ShiroSessionStore.INSTANCE);
		if (StringUtils.hasLength(ticket)) {
			webContext.setRequestAttribute("ticket", ticket);
		}
		return webContext;
	}

	public static void populateSubject(final String firmPrefix, final String ticket, final String client, final String savedRequest,
			final List<CommonProfile> profiles) {
		// A null or empty list logs nobody in.
		if (CollectionUtils.isEmpty(profiles)) {
			return;
		}
		try {
			// Full authentication is checked first, so profiles passing both checks log in with
			// the flag false. Profiles passing neither check leave the subject untouched, and no
			// web context is passed because only the profiles are checked.
			if (IS_FULLY_AUTHENTICATED_AUTHORIZER.isAuthorized(null, profiles)) {
				SecurityUtils.getSubject().login(new Pac4jToken(firmPrefix, ticket, client, savedRequest, profiles, false));
			} else if (IS_REMEMBERED_AUTHORIZER.isAuthorized(null, profiles)) {
				SecurityUtils.getSubject().login(new Pac4jToken(firmPrefix, ticket, client, savedRequest, profiles, true));
			}
		} catch (final HttpAction e) {
			logger.warn("Failt: {}", e);
			throw new TechnicalException(e);
		}
	}

	public ShiroProfileManager(final WebContext context) {
		super(context);
	}

	@Override
	public Optional<CommonProfile> get(final boolean readFromSession) {
		final LinkedHashMap<String, CommonProfile> profiles = retrieveAll(readFromSession);
		final String client = getClient();
		// With a client name, only the profile stored under exactly that key is used. For profiles
		// keyed a to P1 and b to P2 with client b, the result is P2 alone. If no key matches, the
		// loop returns nothing and the method falls through to flatten all profiles.
		if (StringUtils.hasLength(client)) {
			final LinkedHashMap<String, CommonProfile> p = new LinkedHashMap<>();
			for (final String key : profiles.keySet()) {
				if (key.equals(client)) {
					p.put(client, profiles.get(key));
					return ProfileHelper.flatIntoOneProfile(p.values());
				}
			}
		}
		return ProfileHelper.flatIntoOneProfile(profiles.values());
	}

	@Override
	public List<CommonProfile> getAll(final boolean readFromSession) {
		final LinkedHashMap<String, CommonProfile> profiles = retrieveAll(readFromSession);
		final String client = getClient();
		// Unlike get, a client name with no matching key yields an empty list here, not all
		// profiles. With keys a and b and client c, the result is empty.
		if (StringUtils.hasLength(client)) {
			final List<CommonProfile> p = new ArrayList<>();
			for (final String key : profiles.keySet()) {
				if (key.equals(client)) {
					p.add(profiles.get(key));
				}
			}
			return p;
		}
		return ProfileHelper.flatIntoAProfileList(profiles);
	}

	private String getClient() {
		// Reads back the request attribute that getJ2EContext sets.
		return XParamUtils.getString(context.getRequestAttribute("client_name"));
	}

	@Override
	public void save(final boolean saveInSession, final CommonProfile profile, final boolean multiProfile) {
		logger.debug("profile is saving...");
		// The profile is stored through pac4j first, so the retrieveAll below sees it.
		super.save(saveInSession, profile, multiProfile);
		final Subject subject = SecurityUtils.getSubject();
		// An already authenticated subject is not logged in again, and no login analytics are
		// recorded.
		if (subject.isAuthenticated()) {
			logger.debug("Request is authenticated!");
			return;
		}
		// Profiles are read from the session only when the profile was just saved there.
		final LinkedHashMap<String, CommonProfile> profiles = retrieveAll(saveInSession);
		logger.debug("profile is retrieving... {}", profiles);
		if (CollectionUtils.isEmpty(profiles)) {
			logger.debug("Profile is empty!");
			return;
		}
		try {
			final String ticket = XParamUtils.getString(context.getRequestAttribute("ticket"), "");
			// Only a servlet-backed context exposes the request needed for the firm prefix and
			// saved request. With any other context the profile is stored but nobody is logged in.
			if (context instanceof J2EContext) {
				final HttpServletRequest request = ((J2EContext) context).getRequest();
				populateSubject(HttpRequestUtil.getFirmPrefix(request), ticket, getClient(), HttpRequestUtil.getSaveRequest((J2EContext) context, request),
						ProfileHelper.flatIntoAProfileList(profiles));
				// This is read after populateSubject, so the principal reflects the login just
				// performed.
				final String loginName = SecurityUtil.getPrincipal(subject);
				// Any failure in analytics or the system log is logged, not rethrown, so the login
				// done above is never undone.
				try {
					final RequestAnalysisMessage message = HttpRequestUtil.analyticsBuilder(request, HttpRequestUtil.getLocation(request));
					message.setLoginPage(true);
					message.setUserLogin(loginName);
					message.setUserType(0);
					message.setUri("system/login");
					final String firmContext = message.getFirmContext();
					final String organId = OrganizationManager.INSTANCE.getOrganId(firmContext);
					if (StringUtils.hasLength(organId)) {
						message.setOrganId(organId);
					}
					final String fullname = SecurityUtil.getAlias(subject);
					// remember the member's full name
					MemberManager.INSTANCE.member().setItem(message.getUserLogin(), fullname);
					final SystemLogMessage syslog = message.logMessageBuilder();
					syslog.setFullname(fullname);
					syslog.setPageUrl("system/login");
					syslog.setServiceName("systemlogin");
					// The analytics message is submitted before the system log is written. The
					// request is marked with __RequestAnalysis only after both succeed.
					com.inet.xportal.web.context.WebContext.INSTANCE.cache().getBean(LogAnalyticBO.class).submit(message);
					ConfigureLoader.INSTANCE.serviceContext().systemLog(syslog);
					request.setAttribute("__RequestAnalysis", true);
				} catch (final Throwable e) {
					logger.warn("Login analytics or system log failed", e);
				}
			}
		} catch (final HttpAction e) {
			logger.warn("Failt: {}", e);
			throw new TechnicalException(e);
		}
	}
}
