/*
 * Form login filter. createToken wraps the submitted username and password, remember-me, host and
 * saved request in a CloudUserPasswordToken. onAccessDenied does nothing for subjects already
 * authenticated; for others it points the login URL at the configured form and lets
 * FormAuthenticationFilter either run the login or save the request and redirect. After a
 * successful login it submits analytics and then redirects. The target is the request's "service"
 * parameter when isLocalRedirect accepts it; otherwise it is the default success URL.
 */
package com.inet.xportal.web.security.authc;

import com.inet.xportal.web.analytics.LogAnalyticBO;
import com.inet.xportal.web.cache.MemberManager;
import com.inet.xportal.web.cache.OrganizationManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.message.RequestAnalysisMessage;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.security.CloudSecurityRealm;
import com.inet.xportal.web.security.token.CloudUserPasswordToken;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.net.URI;
import java.net.URISyntaxException;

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
 * Define for None-password Authentication.
 * 
 * 
 */
public class NonePasswordAuthenticationFilter extends FormAuthenticationFilter implements CloudAuthentication {
    private static final Logger logger = LoggerFactory.getLogger(NonePasswordAuthenticationFilter.class);

    private CloudSecurityRealm realm;

    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
        String username = getUsername(request);
        String password = getPassword(request);
        // The saved request value from HttpRequestUtil is added to the form values the inherited
        // getters read.
        return new CloudUserPasswordToken(username, password, isRememberMe(request), getHost(request),
                HttpRequestUtil.getSaveRequest((HttpServletRequest) request));
    }

    @Override
    protected boolean onAccessDenied(final ServletRequest request, final ServletResponse response) throws Exception {
        // Already logged in, nothing more to do
        if (SecurityUtil.isAuthenticated(getSubject(request, response))) {
            // Returning false ends the chain with no login attempt and no redirect.
            return false;
        } else {

            // Redirect to the login form
            setLoginUrl(CloudSecurityContext.INSTANCE.cache().getLoginForm());

            // Shiro runs the login when this is a login submission. Otherwise it saves the request
            // and redirects to the login URL set just above.
            return super.onAccessDenied(request, response);
        }
    }

    @Override
    // save and analysis
    protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request,
            ServletResponse response) throws Exception {
        final String userLogin = SecurityUtil.getPrincipal(subject);
        final HttpServletRequest req = (HttpServletRequest) request;

        // logAnalytics
        try {
            // Any analytics failure is caught and logged, so it never blocks the redirect below.
            // Unlike CloudCASAuthenticationFilter.logAnalytics, this runs on every login with no
            // session flag and sends no system log.
            RequestAnalysisMessage requestAnalysisMessage =
                    HttpRequestUtil.analyticsBuilder(req, HttpRequestUtil.getLocation(req));
            requestAnalysisMessage.setLoginPage(true);
            requestAnalysisMessage.setUserLogin(userLogin);
            requestAnalysisMessage.setUserType(0);// system
            requestAnalysisMessage.setUri(HttpRequestUtil.analysisPageUri(SecurityUtil.getRequestUrl(subject)));
            requestAnalysisMessage.setApplication(
                    WebContext.INSTANCE.cache().getApplication(requestAnalysisMessage.getUri()));
            requestAnalysisMessage.setFirmContext(HttpRequestUtil.analysisFirmContext(requestAnalysisMessage.getUri()));

            String organId = OrganizationManager.INSTANCE.getOrganId(requestAnalysisMessage.getFirmContext());
            if (StringUtils.hasLength(organId)) {
                requestAnalysisMessage.setOrganId(organId);
            }

            MemberManager.INSTANCE.member().setItem(requestAnalysisMessage.getUserLogin(),
                    SecurityUtil.getAlias(subject));
            WebContext.INSTANCE.cache().getBean(LogAnalyticBO.class).submit(requestAnalysisMessage);
        } catch (Throwable ex) {
            logger.warn("Login request analytics fail.", ex);
        }

        String url = req.getParameter("service");
        // An unsafe or missing "service" value falls back to the inherited success redirect.
        if (StringUtils.hasLength(url) && isLocalRedirect(req, url)) {
            WebUtils.issueRedirect(request, response, url, null, false);
            return false;
        }

        return super.onLoginSuccess(token, subject, request, response);
    }

    private static boolean isLocalRedirect(HttpServletRequest req, String url) {
        // Any backslash is rejected because some browsers read it as a slash, which could turn a
        // path into a host reference.
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        try {
            URI uri = new URI(url);
            // Relative targets such as "/home?x=1" pass. "//host/a" has an authority, so it goes
            // on to the host check, where a null scheme fails.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && uri.getHost().equalsIgnoreCase(req.getServerName());
        } catch (URISyntaxException ex) {
            // Unparseable targets are refused.
            return false;
        }
    }

    /**
     * @return the realm
     */
    public CloudSecurityRealm getRealm() {
        return realm;
    }

    /**
     * @param realm the realm to set
     */
    public void setRealm(final CloudSecurityRealm realm) {
        this.realm = realm;
    }

    /**
     * Remove configured path.
     * 
     * @param pathName String
     */
    public void removePathConfig(String pathName) {
        // appliedPaths is the inherited Shiro path-to-config map. Removing a key stops this filter
        // from running for that path pattern.
        appliedPaths.remove(pathName);
    }
}
