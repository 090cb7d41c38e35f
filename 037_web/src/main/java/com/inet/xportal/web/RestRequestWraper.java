/*
 * Presents a REST call as a request under the smartcloud restapi path. The constructor stores the
 * organisation id and firm prefix as request attributes only when they are non-empty, always
 * stores the restriction flag, and fixes the URI and servlet path that the getters return.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.context.WebContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public class RestRequestWraper extends SecuredRequestWraper {

	private final String requestURI;

	private final String servletPath;

	public RestRequestWraper(HttpServletRequest request, String restPath, boolean restriction, String fwprefix, String organID) {

		super(request);
		
		if (StringUtils.hasLength(organID)) {
			request.setAttribute("__restful_organid", organID);
		}
		
		if (StringUtils.hasLength(fwprefix)) {
			request.setAttribute("__restful_firmprefix", fwprefix);
		}
		
		request.setAttribute("__restful_restriction", restriction);

		// restPath is appended as given, so with context "web", "/users" yields
		// "/web/smartcloud/restapi/users".
		requestURI = "/" + WebContext.INSTANCE.cache().getWebContext() + "/smartcloud/restapi" + restPath;
		servletPath = "/smartcloud/restapi" + restPath;
	}

	@Override
	public String getRequestURI() {
		return requestURI;
	}

	@Override
	public String getServletPath() {
		return servletPath;
	}
}
