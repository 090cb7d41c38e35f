/*
 * Servlet that wraps each REST request in SecuredBaseWraper and hands it to the RESTEasy
 * dispatcher. When the restriction init parameter is true, each request is first checked with the
 * management proxy's requestMatched, using the current cloud domain, the caller's pattern and the
 * caller's address. Any refusal or failure ends in an UnauthorizedException. The flag is read once
 * in init, before the parent initialises.
 */
package com.inet.xportal.cloud.oauthservice;

import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.web.SecuredBaseWraper;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.NetworkUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestHttpServletDispatcher extends HttpServletDispatcher {
	private static final long serialVersionUID = -2127021041239902903L;
	private static final Logger logger = LoggerFactory.getLogger(RestHttpServletDispatcher.class);

	/**
	 * Stays false unless init reads a true restriction parameter; false is also the default when
	 * the parameter is absent.
	 */
	private boolean restriction = false;
	
	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		restriction = XParamUtils.getBoolean(servletConfig.getInitParameter("restriction"), false);
		logger.debug("All published rest requests are marked as protection : {}", restriction);
		super.init(servletConfig);
	}
	
	@Override
	protected void service(final HttpServletRequest httpServletRequest,
			final HttpServletResponse httpServletResponse) throws ServletException, IOException {
		HttpServletRequest req = new SecuredBaseWraper(httpServletRequest);
		if (restriction){
			logger.debug("Request {} is restrict access!", req.getPathInfo() );
			String address = NetworkUtil.getAddress(req);
			// Taken from the __csrf_prevent header, or from the apikey parameter when the header
			// is empty. Unlike the verification service, this check calls the proxy on every
			// request with no cache.
			String pattern = httpServletRequest.getHeader("__csrf_prevent");
			if (!StringUtils.hasLength(pattern)){
				pattern = httpServletRequest.getParameter("apikey");
			}
			logger.debug("Verify request {} of pattern : {}", address, pattern);
			try{
				boolean isValidated = FirmServiceUtil.proxyMngm().requestMatched(WebContext.INSTANCE.cache().getCloudDomain(), pattern, address);
				if (!isValidated){
					logger.warn("The request is not authenticated!");
					throw new UnauthorizedException("Access denied!");
				}
				super.service(req, httpServletResponse);
			} catch (UnauthorizedException e){
				// a rejected request must not fall through to the proxy-failure path
				throw e;
			} catch (Throwable e){
				logger.warn("Proxy load fail.", e);
				throw new UnauthorizedException("Access denied!");
			}
		}
		else {
			super.service(req, httpServletResponse);
		}
	}
}
