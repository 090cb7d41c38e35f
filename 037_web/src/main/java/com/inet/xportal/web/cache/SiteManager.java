/*
 * Keeps the known sites in a named cache seeded with a built-in default site, and works out which
 * site ID a caller should use. Lookups prefer a real site over the default. They check the given
 * uuid if it is the default key, then the site ID held by WebContext if that site is cached, then
 * the first non-default key in key order. The default key is the last resort. The inner cache also
 * finds a site by the URL prefix of a request.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.SiteDTO;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.util.StringUtils;

public enum SiteManager {
    INSTANCE;
    private final SiteCacheManager instance;

    SiteManager() {
        instance = new SiteCacheManager();
    }

    public SiteCacheManager cache() {
        return instance;
    }

    /**
     * A uuid other than the default key is not used even if it is a real site; the context's site
     * or the first non-default key is returned instead.
     */
    public String getSiteID(String uuid) {
        if (StringUtils.hasLength(uuid) && "100272-0000-222-333-210879".equals(uuid)) {
            return uuid;
        }
        String site = WebContext.INSTANCE.cache().getSiteID();
        if (StringUtils.hasLength(site) && !"100272-0000-222-333-210879".equals(site) && cache().contains(site)) {
            return site;
        }
        // With several sites cached, the choice depends on the cache's key iteration order.
        for (String key : cache().getKeys()) {
            if (!"100272-0000-222-333-210879".equals(key)) {
                return key;
            }
        }
        return "100272-0000-222-333-210879";
    }

    public String getSiteID() {
        for (String key : cache().getKeys()) {
            if (!"100272-0000-222-333-210879".equals(key)) {
                return key;
            }
        }
        return "100272-0000-222-333-210879";
    }

    /**
     * Returns null when only the default site is cached.
     */
    public SiteDTO getSiteDTO() {
        for (String key : cache().getKeys()) {
            if (!"100272-0000-222-333-210879".equals(key)) {
                return cache().getItem(key);
            }
        }
        return null;
    }

    public SiteDTO defaultSite() {
        return cache().getItem("100272-0000-222-333-210879");
    }

    public class SiteCacheManager extends LocalCacheManager<SiteDTO> {

        private SiteCacheManager() {
            super("sites");
            // registers the built-in default site
            setItem("100272-0000-222-333-210879", new SiteDTO("100272-0000-222-333-210879", "xsite",
                    WebContext.INSTANCE.cache().getCtxPath(), "xsite"));
        }

        public SiteDTO findByPrefix(String prefix) {
            // The default site is searched too, and the first match in key order wins.
            for (String key : getKeys()) {
                SiteDTO siteDTO = getItem(key);
                if (siteDTO.getPrefix().equals(prefix)) {
                    return siteDTO;
                }
            }
            return null;
        }

        /**
         * The site whose prefix is the first path segment of the request after the context path
         * ("/ctx/shop/a.iws" gives the site of prefix "shop"), or null when none matches.
         */
        public SiteDTO findByServletRequest(HttpServletRequest request) {
            String uri = request.getRequestURI();
            String ctx = request.getContextPath();
            if (uri == null) {
                return null;
            }
            if (StringUtils.hasLength(ctx) && uri.startsWith(ctx)) {
                uri = uri.substring(ctx.length());
            }
            // Strips every leading slash, so "//shop/x" still yields "shop"; "/ctx/shop" has no
            // slash after the segment, so it gives null.
            while (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            int idx = uri.indexOf('/');
            return idx > 0 ? findByPrefix(uri.substring(0, idx)) : null;
        }
    }
}
