package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.util.SecurityUtil;

import javax.servlet.http.HttpServlet;

import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstraction service using generic HTTP servlet based.
 *
 * <p>
 * Method {@link #service(HttpServletRequest, HttpServletResponse)} is the client
 * servicer entry
 * </p>
 *
 */
public abstract class HttpServletAbstraction extends HttpServlet {

	private static final long serialVersionUID = 4127929034189786950L;
	/**
	 * Logger Factory.
	 */
	protected final static Logger logger = LoggerFactory
			.getLogger(HttpServletAbstraction.class);

	/**
	 * Getting the {@link WebRequestScope}.
	 * 
	 * @return WebRequestScope
	 */
	public final WebRequestScope getWebScope() {
		// Never returns null. When the scope lookup fails, a fresh empty WebRequestScope is
		// returned, unlike DataServiceMarker.getWebScope, which returns null.
		try {
			return WebContext.INSTANCE.cache().getBean(
					WebRequestScope.class);
		} catch (Throwable e) {
			return new WebRequestScope();
		}
	}

	/**
	 * Get current user principal's from session.
	 * 
	 * @return		user principal name.
	 */
	public final String getPrincipal() {
		return SecurityUtil.getPrincipal();
	}

	/**
	 * Getting the subject's name from session.
	 * @return 	   subject's name.
	 */
	public final String getAlias() {
		return SecurityUtil.getAlias();
	}

	/**
	 * Getting the subject from session.
	 * @return subject from context.
	 */
	public Subject getSubject() {
		return SecurityUtil.getSubject();
	}

	/**
	 * Check the current user is in roles.
	 * @param roles   roles name.
	 */
	public final boolean matchedRoles(String... roles) {
		// Roles are checked with empty site and firm prefixes.
		return SecurityUtil.matchedRoles(SecurityUtil.getSubject(), "", "", roles);
	}
}
