/*
 * Finds the page of a site that a request should be forwarded to and checks the page's access rule
 * before returning it. Subclasses give the target page name through the abstract forward(request,
 * site). The final forward(request, page) looks up the page's site in the site cache, asks the
 * subclass for a name, fetches that page by name, and then checks the page's secure value against
 * the current Shiro subject. A null result means no target was found.
 */
package com.inet.xportal.web.interfaces;

import com.inet.xportal.web.cache.PageManager;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.context.WebRequestScope;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.util.SecurityUtil;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PageForwardMarker {

    /** The logger. */
    protected static final Logger logger = LoggerFactory.getLogger(PageForwardMarker.class);

    @Inject
    protected WebRequestScope webScope;

    public final PageDTO forward(final HttpServletRequest request, final PageDTO page) throws WebOSBOException {

        SiteDTO site = SiteManager.INSTANCE.cache().getItem(page.getSite());
        PageDTO child = null;

        // The subclass is called before the null check below, so it may receive a null site.
        String _forward = forward(request, site);
        logger.debug("forward found : {} from site : {}", _forward, site);

        // If the site is unknown or the name is null or empty, no lookup happens and null is
        // returned.
        if (site != null && StringUtils.hasLength(_forward)) {

            child = PageManager.INSTANCE.getPageByName(site, _forward);
            logger.debug("Search page {} found : {}", _forward, child);

            // Page not exist or no restriction , then open common page
            if (child != null && StringUtils.hasLength(child.getSecure())) {
                // Any non-empty secure value, including "*", needs an authenticated subject, or an
                // UnauthorizedException is thrown.
                Subject subject = SecurityUtils.getSubject();
                if (!SecurityUtil.isAuthenticated(subject)) {
                    throw new UnauthorizedException("Access denied!");
                }

                // permit all subject
                if ("*".equals(child.getSecure())) {
                    return child;
                }

                // check permission
                String[] _roles = child.getSecure().split(",");
                // The secure value is a comma-separated role list; for example "admin,editor"
                // becomes ["admin", "editor"], and split does not trim spaces. Roles are matched
                // using the site prefix and the firm prefix from the injected request scope.
                if (!SecurityUtil.matchedRoles(subject, site.getPrefix(), webScope.getFirmPrefix(), _roles)) {
                    throw new UnauthorizedException("Access denied!");
                }
            }
        }

        return child;
    }

    /**
     * Forward.
     *
     * @param request
     *            the request
     * @param site
     *            the site
     * @return the string forward page name
     */
    protected abstract String forward (final HttpServletRequest request, final SiteDTO site) throws WebOSBOException;

}
