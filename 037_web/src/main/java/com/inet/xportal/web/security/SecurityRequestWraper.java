/*
 * Request wrapper that reports the configured CAS scheme instead of the container's whenever
 * HttpRequestUtil.casScheme holds, keeping getScheme and isSecure consistent; otherwise both defer
 * to the wrapped request.
 */
package com.inet.xportal.web.security;

import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.util.HttpRequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public final class SecurityRequestWraper extends HttpServletRequestWrapper{

	public SecurityRequestWraper(HttpServletRequest request) {
		super(request);
		
	}

	@Override
	public String getScheme() {
		if(HttpRequestUtil.casScheme(this)){
			
			return CloudAASService.INSTANCE.cache().getCasScheme();
		}
		return super.getScheme();
	}

	@Override
	public boolean isSecure() {
		if(HttpRequestUtil.casScheme(this)){
			
			// Secure exactly when the CAS scheme starts with "https".
			return CloudAASService.INSTANCE.cache().getCasScheme().startsWith("https");
		}
		return super.isSecure();
	}
}
