/*
 * Wraps a servlet request for one resolved page: it decides whether request values are
 * XSS-stripped and rewrites the request path from the page's public address to its Struts action
 * address. The constructor computes ignoreFilter from the page's XSS level and uri. It then looks
 * up the page's site in the SiteManager cache and, when a site and an action exist, builds prefix
 * and actUri. getRequestURI and getServletPath then swap prefix for actUri. stripXSS filters
 * values at the page's own XSS level unless filtering is ignored.
 */
package com.inet.xportal.web;

import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.XUriManager;
import com.inet.xportal.web.data.PageDTO;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.struts.StrutsActionDTO;
import com.inet.xportal.web.waf.ScriptXSSFilter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

/**
 * this smart request wrapper will get basic information from Request.
 * 
 */
public final class XSmartRequestWraper extends SecuredPageRequestWraper {

    /**
     * System page URIs for which XSS stripping of request values is skipped.
     */
    protected final static List<String> PROTECTED_URL = new ArrayList<String>();

    static {
        XSmartRequestWraper.PROTECTED_URL.add("system/page/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/page/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/page/update");
        XSmartRequestWraper.PROTECTED_URL.add("system/menu/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/menu/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/menu/update");
        XSmartRequestWraper.PROTECTED_URL.add("system/less/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/less/update");
        XSmartRequestWraper.PROTECTED_URL.add("system/less/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/resource/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/resource/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/resource/update");
        XSmartRequestWraper.PROTECTED_URL.add("system/message/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/message/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/message/update");
        XSmartRequestWraper.PROTECTED_URL.add("system/theme/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/theme/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/theme/update");
        XSmartRequestWraper.PROTECTED_URL.add("system/widget/create");
        XSmartRequestWraper.PROTECTED_URL.add("system/widget/remove");
        XSmartRequestWraper.PROTECTED_URL.add("system/widget/update");
    }

    /**
     * May be null; every use in this class checks for null first.
     */
    private final PageDTO page;

    /**
     * Null when there is no page or the site is not in the cache; prefix and actUri are built only
     * when it is set.
     */
    private final SiteDTO site;

    /**
     * Public page path matched at the end of the URI or servlet path; stays null without a site or
     * a Struts action.
     */
    private String prefix;

    /**
     * Action path that replaces prefix, e.g. namespace x and action y give /x/y.iws.
     */
    private String actUri;

    /**
     * constructor.
     * 
     * @param req
     *            httpRequest
     * @param page
     *            Page definition
     * @param secure
     *            pattern
     */
    public XSmartRequestWraper(HttpServletRequest req, PageDTO page, String secure) {
        super(req, secure);
        this.page = page;
        // True when the page has a negative XSS level or its uri is one of PROTECTED_URL; without
        // a page it is false, but stripXSS still skips filtering through its own null check.
        ignoreFilter = this.page == null ? false : (page.getXssLevel() < 0 || XSmartRequestWraper.PROTECTED_URL
                .contains(page.getUri()));

        site = this.page == null ? null : SiteManager.INSTANCE.cache().getItem(this.page.getSite());
        StrutsActionDTO strutsActionDTO = this.page == null ? null : this.page.getAction();

        if (site != null) {

            // ajax page: remember the requested data service
            if (this.page.getType() == 3) {
                LOG.debug("Page ajax request with service {}", page.getDataservices().size());
                String serviceId = req.getParameter("ajax");
                // Only a parameter value that is a key of the page's data services is stored as
                // __ajax; any other value leaves the attribute unset.
                if (this.page.getDataservices().containsKey(serviceId)) {
                    req.setAttribute(
                            "__ajax",
                            serviceId);
                }
            }

            // E.g. site prefix shop, no page pattern and uri home give /shop/home followed by the
            // configured extension; with pattern p it becomes /shop/p/home plus the extension.
            prefix =
                    strutsActionDTO == null ? null : ("/" + site.getPrefix() + "/"
                            + (StringUtils.hasLength(this.page.getPagePattern()) ? this.page.getPagePattern()
                                    + "/" : "") + this.page.getUri() + XUriManager.INSTANCE.getExtension());
            actUri = strutsActionDTO == null ? null : ("/" + strutsActionDTO.getNamespace() + "/" + strutsActionDTO
                    .getAction() + ".iws");
            LOG.debug("Prefix {} of action {}", prefix, actUri);
        }
    }

    @Override
    public String getRequestURI() {
        String uri = super.getRequestURI();
        // The xurlPath form is turned into the extension form first, so the prefix comparison
        // below sees the same suffix that prefix was built with.
        if (StringUtils.hasLength(xurlPath)) {
            uri = uri.replace(xurlPath, XUriManager.INSTANCE.getExtension());
        }

        // With xssattack on, a URI in which the pattern finds no match is reported as an empty
        // string instead of the raw value.
        if (ConfigureLoader.INSTANCE.xssattack() && !HTTPURIPattern.matcher(uri).find()) {
            return "";
        }

        // Rewrites only when the URI ends with prefix; replace then substitutes every occurrence
        // of prefix in the string.
        if (StringUtils.hasLength(prefix) && uri.endsWith(prefix)) {
            return uri.replace(prefix, actUri);
        }
        return uri;
    }

    @Override
    public String getServletPath() {
        String servlet = super.getServletPath();
        if (StringUtils.hasLength(xurlPath)) {
            servlet = servlet.replace(xurlPath, XUriManager.INSTANCE.getExtension());
        }

        // Same rule as getRequestURI, checked against the servlet-path pattern.
        if (ConfigureLoader.INSTANCE.xssattack() && !HTTPServletPathPattern.matcher(servlet).find()) {
            return "";
        }

        if (StringUtils.hasLength(prefix) && servlet.endsWith(prefix)) {
            return servlet.replace(prefix, actUri);
        }
        return servlet;
    }

    @Override
    protected String stripXSS(String value) {
        if (ignoreFilter || page == null || page.getXssLevel() < 0) {
            return value;
        }
        // Null or empty values are returned unchanged without calling the filter.
        if (StringUtils.hasLength(value)) {
            return ScriptXSSFilter.stripXSS(page.getXssLevel(), value);
        }
        return value;
    }

}
