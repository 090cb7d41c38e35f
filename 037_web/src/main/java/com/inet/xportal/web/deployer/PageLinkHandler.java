package com.inet.xportal.web.deployer;

import java.util.List;

/**
 * Page link hook; the default implementation does nothing.
 */
public class PageLinkHandler {

    /**
     * Remove the links of a page.
     *
     * @param siteName the site name
     * @param pageName the page name
     */
    public void removeByPage(String siteName, String pageName) {
    }

    /**
     * Remove all links of a site.
     *
     * @param siteName the site name
     */
    public void removeAll(String siteName) {
    }

    /**
     * Page cleanup, pages not included in the given list can be removed from the links
     *
     * @param siteName  the site name
     * @param pageNames the all valid pages
     */
    public void cleanup(String siteName, List<String> pageNames) {
    }

    /**
     * Register a page link.
     *
     * @param siteName the site name
     * @param pageName the page name
     */
    public void register(String siteName, String pageName, String pageUrl, String headerUrl, String footerUrl) {
    }
}
