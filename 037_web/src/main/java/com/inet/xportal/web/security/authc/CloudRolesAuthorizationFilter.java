/*
 * Checks the standard Shiro roles, then adds a tenant check for firms marked multitenant. The firm
 * prefix comes from the request, and the tenant sub-context comes from matching the servlet path
 * with ActionUtils.platformUrlMatched. An authenticated user who lacks the global roles can still
 * pass when the path names a tenant sub-context. Every request that reaches the tenant step must
 * also hold each configured role, minus its prefix, in that firm's role list. Allowed requests are
 * logged through CloudCASAuthenticationFilter.logAnalytics. Denied requests get a login URL (the
 * CAS redirect or the login form) before Shiro's denial handling.
 */
package com.inet.xportal.web.security.authc;

import com.inet.xportal.web.cache.AppModuleManager;
import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.CloudSecurityContext;
import com.inet.xportal.web.util.ActionUtils;
import com.inet.xportal.web.util.HttpRequestUtil;
import com.inet.xportal.web.util.SecurityUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.apache.shiro.web.filter.authz.RolesAuthorizationFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alow role with multitenant.
 * 
 */
public class CloudRolesAuthorizationFilter extends RolesAuthorizationFilter {

    private static final Logger logger = LoggerFactory.getLogger(CloudRolesAuthorizationFilter.class);

    /**
     * Filter role with multitenant
     */
    @Override
    public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue)
            throws IOException {
        ConfigureLoader.INSTANCE.serviceContext().serviceEnabled((HttpServletRequest) request,
                getSubject(request, response));
        String primary = AppModuleManager.INSTANCE.getFirmPrefix((HttpServletRequest) request);
        logger.debug("Request firm prefix {} is checking {}...!", primary, mappedValue);
        // When the global role check fails, the request is not denied at once if the user is
        // authenticated and the firm is multitenant. It falls through to the tenant role check
        // below instead.
        if (!super.isAccessAllowed(request, response, mappedValue)) {

            // No role in this primary checking
            // check with authenticate require
            if (SecurityUtil.isAuthenticated() && CloudAASService.INSTANCE.cache().isMultitenant(primary)) {
                logger.debug("Rest request check");

                // only support http
                HttpServletRequest httpRequest = (HttpServletRequest) request;

                logger.debug("Multitenant supported of {} sub-context!", primary);
                // Element 1 of the match is used as the tenant sub-context. A null result or fewer
                // than two elements means the path matched no sub-context.
                String[] urls =
                        ActionUtils.platformUrlMatched(httpRequest.getServletPath(), "", primary);
                // not matched default
                if (urls == null || urls.length < 2
                        || WebContext.INSTANCE.cache().getWebContext().equals(urls[1])) {
                    logger.debug("Denied by {} roles with {} multitenant!",
                            urls != null && urls.length > 1 ? urls[1] : null, mappedValue);
                    // Denied when no sub-context matched, or when it is the application's own web
                    // context, because only tenant sub-contexts get this second chance.
                    return false;
                }

            } else {
                // no need check with rest if is false
                logger.debug("Denied by {} roles", mappedValue);
                // Not authenticated, or the firm is not multitenant, so the global role denial
                // stands.
                return false;
            }

        }

        logger.debug("Request allowed but need to check with multitenant!");
        // Runs both for requests the global check allowed and for those let through above. A user
        // holding a role globally can still be denied inside a tenant sub-context.
        if (CloudAASService.INSTANCE.cache().isMultitenant(primary)) {
            logger.debug("Rest request check");
            // only support http
            HttpServletRequest httpRequest = (HttpServletRequest) request;

            logger.debug("Multitenant supported of {} sub-context!", primary);
            String[] urls =
                    ActionUtils.platformUrlMatched(httpRequest.getServletPath(), "", primary);
            // not matched default
            if (urls != null && urls.length > 1
                    && !WebContext.INSTANCE.cache().getWebContext().equals(urls[1])) {
                // Shiro passes the path's configured role list as mappedValue. With no roles
                // configured, the tenant check is skipped and the request is allowed.
                String[] rolesArray = (String[]) mappedValue;
                logger.debug("Role(s) {} are checking with {} multitenant.", mappedValue, urls[1]);
                if (rolesArray != null && rolesArray.length > 0) {
                    List<String> allows = SecurityUtil.firmContext(getSubject(request, response), urls[1]);
                    logger.debug("Firm {} included roles {}", urls[1], allows);
                    // An empty firm role list denies whenever at least one role is configured,
                    // even if that role is "*".
                    if (CollectionUtils.isEmpty(allows)) {
                        return false;
                    }

                    // strip the role prefix before the first underscore
                    for (String role : rolesArray) {
                        // Only a prefix ending before the first underscore is dropped, and only
                        // when idx > 0. For example, "admin_editor" becomes "editor", while
                        // "_editor" is kept whole. Empty roles and "*" are then accepted without
                        // lookup.
                        int idx = role.indexOf("_");
                        if (idx > 0) {
                            role = role.substring(idx + 1);
                        }

                        if (StringUtils.hasLength(role) && !"*".equals(role) && !allows.contains(role)) {
                            logger.debug("Role {} is not matched from {}", role, allows);
                            return false;
                        }

                    }

                }

            }

        }

        logger.debug("requestAnalytics with request.");
        // Sends login analytics at most once per session, because the helper records a session
        // flag.
        CloudCASAuthenticationFilter.logAnalytics(getSubject(request, response), (HttpServletRequest) request);
        logger.debug("Role {} is matched.", mappedValue);
        return true;
    }

    /**
     * The login URL is a field of this shared filter instance: it is set below and read by
     * super.onAccessDenied. The method is synchronized so that one request's set and redirect
     * happen together.
     */
    @Override
    // Check request with action && checking role
    protected synchronized boolean onAccessDenied(ServletRequest request, ServletResponse response, Object mappedValue)
            throws Exception {

        // Enable not use cas, just direct matched with form url
        if (CloudSecurityContext.INSTANCE.cache().enabledCAS()) {
            // save request
            HttpRequestUtil.setSaveRequest((HttpServletRequest) request);
            // Redirect to form of cas service
            setLoginUrl(CloudSecurityContext.redirectBuilder((HttpServletRequest) request));

        } else {
            // Redirect to the login form
            setLoginUrl(CloudSecurityContext.INSTANCE.cache().getLoginForm());
        }

        logger.debug("Path of login: {}", getLoginUrl());

        return super.onAccessDenied(request, response, mappedValue);
    }

}
