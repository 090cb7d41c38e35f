/*
 * Extends Shiro's form login filter so that unauthenticated requests to a known site go to that
 * site's own login page, and successful logins are reported for analytics. On denied access, a
 * site-specific login URL is built and stored as a request attribute before the parent's handling
 * runs. The overridden redirect then reads that attribute, or falls back to the configured login
 * URL when no site matched.
 */
package com.inet.xportal.web.security.authc;

import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.Browser;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.device.UADevice;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.PageUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.filter.authc.FormAuthenticationFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple authentication filter for extend security framework
 *
 */
public class CloudAuthenticationFilter extends FormAuthenticationFilter implements CloudAuthentication {

    private static final Logger logger = LoggerFactory.getLogger(CloudAuthenticationFilter.class);

    /**
     * The class-name prefix keeps the stored URL apart from other request attributes, and the
     * value lasts only for the current request.
     */
    private static final String SITE_LOGIN_URL_ATTR = CloudAuthenticationFilter.class.getName() + ".siteLoginUrl";

    /**
     * {@inheritDoc} Create login URL with Redirect-URL
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        SiteDTO siteDTO = SiteManager.INSTANCE.cache().findByServletRequest(httpRequest);
        if (siteDTO != null) {
            String loginURL = getLoginUrl();
            // removed start "/"
            if (loginURL.startsWith("/")) {
                // This drops the leading slash and the first path segment: in "/app/login.html"
                // the second slash is at index 4, so the result is "login.html". If there is no
                // second slash, indexOf gives -1 and the URL stays unchanged.
                loginURL = loginURL.substring(loginURL.indexOf("/", 2) + 1);
            }
            String redirectURL = HttpRequestUtil.getURLWithQuery(httpRequest);
            logger.debug("redirectURL:" + redirectURL);
            // Stores this request's login URL for the parent's redirect, for example
            // "/prefix/login.html?redirectURL=...". The target is URL-encoded so its own query
            // stays inside the one parameter.
            request.setAttribute(SITE_LOGIN_URL_ATTR, new StringBuilder()
                .append("/")
                .append(siteDTO.getPrefix())
                .append("/")
                .append(loginURL)
                .append("?")
                .append("redirectURL")
                .append("=").append(HttpRequestUtil.urlEncode(redirectURL)).toString());
        }
        logger.debug("CloudAuthenticationFilter: {}", getLoginUrl());
        // The attribute must be set before this call, because for requests that are not login
        // submissions the parent redirects from inside it.
        return super.onAccessDenied(request, response);
    }

    /**
     * {@inheritDoc} Uses the site login URL built for this request, if any
     */
    @Override
    protected void redirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        // onAccessDenied sets this earlier in the same request, and it is null when the request
        // matched no site.
        Object siteLoginUrl = request.getAttribute(SITE_LOGIN_URL_ATTR);
        if (siteLoginUrl != null) {
            WebUtils.issueRedirect(request, response, siteLoginUrl.toString());
        } else {
            super.redirectToLogin(request, response);
        }
    }

    /**
     * {@inheritDoc} Collect data basic of this request, record analytic data
     */
    @Override
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request, ServletResponse response) throws Exception {
        // Analytics are best-effort: any error is caught and logged so it never blocks the login.
        try {
            RequestAnalysisMessage mes = new RequestAnalysisMessage();
            HttpServletRequest httpReq = ((HttpServletRequest) request);
            mes.setRemoteAddress(httpReq.getRemoteAddr());
            mes.setRemoteHost(httpReq.getRemoteHost());
            mes.setRequesTime(System.currentTimeMillis());
            // The recorded URI is the login page built from the web context, not the URI of the
            // current request.
            mes.setUri(PageUtil.loginPageBuilder(WebContext.INSTANCE.cache().getWebContext()));
            mes.setUserAgent(httpReq.getHeader("user-agent"));
            mes.setLoginUser(SecurityUtil.getPrincipal(subject));
            if (StringUtils.hasLength(mes.getLoginUser())) {
                mes.setLoginName(SecurityUtil.getAlias(subject));
            }
            // Cache user agent
            if (httpReq.getSession().getAttribute("__device") == null) {
                Browser browser = new Browser(new UADevice(httpReq), httpReq.getRemoteHost(), httpReq.getRemoteAddr());
                httpReq.getSession(true).setAttribute("__device", browser);
            }
            // dump request data
            HttpRequestUtil.dumpRequest(httpReq, (Browser) httpReq.getSession().getAttribute("__device"), mes.getReqdata());
            // Push to collect analytical data
            WebContext.INSTANCE.cache().getBean(PushEventBO.class).message(mes);
        } catch (Throwable t) {
            logger.warn("Login request analytics fail.", t);
        }
        return super.onLoginSuccess(token, subject, request, response);
    }

    /**
     * Remove path of this authentication filter
     */
    @Override
    public void removePathConfig(String path) {
        // appliedPaths is the parent's map of configured paths, so a removed path no longer
        // triggers this filter.
        super.appliedPaths.remove(path);
    }

}
