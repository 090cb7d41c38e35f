package com.inet.xportal.cloud.oauthservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.nosql.web.cache.KeychainManager;
import com.inet.xportal.web.SecuredBaseWraper;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.util.StringUtils;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(name = "resteasy-servlet", urlPatterns = { "/smartcloud/restapi/*" })
public class RestHttpServletDispatcher extends HttpServletDispatcher {

	private static final long serialVersionUID = -2127021041239902903L;

	private static final Logger logger = LoggerFactory.getLogger(RestHttpServletDispatcher.class);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse res)
			throws ServletException, IOException {
		HttpServletRequest req = new SecuredBaseWraper(request);
		Object restriction = req.getAttribute("__restful_restriction");
		// getBoolean defaults to false, so a missing restriction attribute sends the request to
		// the else branch with no check at all.
		if (XParamUtils.getBoolean(restriction, false)) {
			String address = KeychainManager.INSTANCE.getAddress(request);
			String pattern = KeychainManager.INSTANCE.getPattern(request);
			logger.debug("Verify request {} of pattern : {}", address, pattern);
			try {
				if (!KeychainManager.INSTANCE.requestMatched(request, address, pattern)) {
					String __secretKey = (String) req.getAttribute("__restful_secretkey");
					String __userKey = (String) req.getAttribute("__restful_apikey");
					// Keys missing from the request attributes are taken from requestOauth, which
					// must give at least two values: user key first, secret key second.
					if (!StringUtils.hasLength(__secretKey) || !StringUtils.hasLength(__userKey)) {
						String[] _authorized = HttpRequestUtil.requestOauth(req, res);
						if (_authorized != null && _authorized.length > 1) {
							__userKey = _authorized[0];
							__secretKey = _authorized[1];
						}
					}
					if (!StringUtils.hasLength(__secretKey) || !StringUtils.hasLength(__userKey))
						throw new UnauthorizedException("Access denied!");
					String[] validate = MngmFactoryManager.INSTANCE.service().restExpose(address,
							WebContext.INSTANCE.cache().getApplication(), __secretKey, __userKey,
							request.getContentLength());
					// On a three-element answer the organisation and client ids are set on the
					// unwrapped request before dispatch.
					if (validate != null && validate.length == 3) {
						request.setAttribute("__restful_organid", validate[1]);
						request.setAttribute("__restful_clientid", validate[2]);
						super.service(req, res);
						return;
					}
					throw new UnauthorizedException("Access denied!");
				}
				super.service(req, res);
			} catch (Throwable t) {
				throw new UnauthorizedException("Access denied!");
			}
		} else {
			super.service(req, res);
		}
	}
}
