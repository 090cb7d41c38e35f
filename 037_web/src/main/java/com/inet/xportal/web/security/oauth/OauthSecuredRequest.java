/*
 * Request wrapper that presents the request Shiro saved before login. The URI, method and query
 * string come from that saved request rather than from the live one.
 */
package com.inet.xportal.web.security.oauth;

import com.inet.xportal.web.util.XParamUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;

public class OauthSecuredRequest extends HttpServletRequestWrapper {

	private final SavedRequest savedReq;
	
	public OauthSecuredRequest(HttpServletRequest request) {
		super(request);
		// Reading the saved request also removes it from the session, so only the first wrapper
		// built for a session gets it.
		savedReq = WebUtils.getAndClearSavedRequest(request);
	}
	
	@Override
	public String getRequestURI() {
		return savedReq.getRequestURI();
	}
	
	@Override
	public String getMethod() {
		return savedReq.getMethod();
	}
	
	@Override
	public String getQueryString() {
		return savedReq.getQueryString();
	}
	
	@Override
	public StringBuffer getRequestURL() {
		final String url = XParamUtils.getString(getSession().getAttribute("service"));
		// A non-empty session attribute named service overrides the saved URL.
		if(StringUtils.hasLength(url)) {
			return new StringBuffer(url);
		}
		return new StringBuffer(savedReq.getRequestUrl());
	}

}
