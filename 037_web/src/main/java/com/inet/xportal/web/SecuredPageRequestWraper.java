/*
 * Replaces the xurlPath text in the URI and servlet path with XUriManager's extension. Then, with
 * xssattack on, it returns "" for a result that fails its pattern. Unlike the parent's cached
 * values, both getters recompute on every call.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public class SecuredPageRequestWraper extends SecuredRequestWraper {

	protected final String xurlPath;

	public SecuredPageRequestWraper(HttpServletRequest request, String xurlPath) {
		super(request);
		this.xurlPath = xurlPath;
	}

	@Override
	public String getRequestURI() {
		String requestURI = super.getRequestURI();
		if (StringUtils.hasLength(this.xurlPath)) {
			// String.replace changes every occurrence of xurlPath, not only a trailing one. A null
			// or empty xurlPath leaves the URI as it is.
			requestURI = requestURI.replace(this.xurlPath, XUriManager.INSTANCE.getExtension());
		}

		if (ConfigureLoader.INSTANCE.xssattack() && !HTTPURIPattern.matcher(requestURI).find())
			return "";

		return requestURI;
	}

	@Override
	public String getServletPath() {
		String servletPath = super.getServletPath();
		if (StringUtils.hasLength(this.xurlPath)) {
			servletPath = servletPath.replace(this.xurlPath, XUriManager.INSTANCE.getExtension());
		}

		if (ConfigureLoader.INSTANCE.xssattack() && !HTTPServletPathPattern.matcher(servletPath).find())
			return "";

		return servletPath;
	}
}
