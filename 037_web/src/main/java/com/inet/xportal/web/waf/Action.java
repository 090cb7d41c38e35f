package com.inet.xportal.web.waf;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.exception.WebFirewallException;
import com.inet.xportal.web.util.NetworkUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A rule of the web application firewall. WAFFactory hands each enabled rule the request and
 * response before the request is served; the rule rejects it by throwing WebFirewallException.
 */
public abstract class Action {
	private HttpServletRequest request;
	private HttpServletResponse response;

	public abstract void filter() throws WebFirewallException;

	/**
	 * Whether the rule is applied; a rule that can be switched off overrides this.
	 */
	public boolean isEnabled() {
		return true;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * The scope (firm, site, organization) of the current request.
	 */
	protected WebRequestScope getWebscope() {
		return WebContext.INSTANCE.cache().getBean(WebRequestScope.class);
	}

	/**
	 * The client address of the request (forwarding headers first).
	 */
	protected String getRemoteAddress() {
		return NetworkUtil.getAddress(request);
	}
}
