/*
 * Rewrites the incoming URI and servlet path so that the first segment after the web context, or
 * the first servlet-path segment, becomes the smartcloud segment. Both values are computed once in
 * the constructor, and the getters return the stored results. When xssattack is on, a value that
 * fails its character pattern becomes "".
 */
package com.inet.xportal.web;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public final class JsonRpcRequestWraper extends SecuredRequestWraper {

	private String webContextPath = WebContext.INSTANCE.cache().getWebContext() + "/";

	private String smartcloudPath = "smartcloud/";

	private final String requestURI;

	private final String servletPath;
	
	public JsonRpcRequestWraper(HttpServletRequest request) {
		super(request);
		requestURI = requestURI();
		servletPath = servletPath();
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public String getServletPath() {
		return servletPath;
	}

	private String requestURI() {
		String value = super.getRequestURI();

		if (StringUtils.hasLength(value)) {
			if (value.startsWith("/" + webContextPath)) {
				if (!value.startsWith("/" + webContextPath + smartcloudPath)) {
					// replace the first segment after the context path with the smartcloud segment
					int idx = value.indexOf("/", webContextPath.length() + 1);
					// A URI with no slash after that segment stays unchanged, for example
					// "/web/api". With context "web", "/web/api/call" finds idx 8 and becomes
					// "/web/smartcloud/call".
					if (idx > 0) {
						value = "/" + webContextPath + smartcloudPath + value.substring(idx + 1);
					}
				}
			}

			if (!ConfigureLoader.INSTANCE.xssattack() || HTTPURIPattern.matcher(value).find()) {
				return value;
			}
		}

		return "";
	}

	private String servletPath() {
		String servletPath = super.getServletPath();

		if (StringUtils.hasLength(servletPath)) {
			if (!servletPath.startsWith("/" + smartcloudPath)) {
				// For example "/api/call" gives idx 4 and becomes "/smartcloud/call". A single
				// segment such as "/api" has idx -1 and is kept.
				int idx = servletPath.indexOf("/", 1);
				if (idx > 0) {
					servletPath = "/" + smartcloudPath + servletPath.substring(idx + 1);
				}
			}
			
			if (!ConfigureLoader.INSTANCE.xssattack() || HTTPServletPathPattern.matcher(servletPath).find()) {
				return servletPath;
			}
		}

		return "";
	}
}
