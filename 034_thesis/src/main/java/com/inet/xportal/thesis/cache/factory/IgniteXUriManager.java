/*
 * Replaces the base XUri cache manager for the xuris region with one backed by an XUriCloudCacheBO
 * store that maps a key to a page ID. IgnitePageManager writes these entries with a site-prefixed
 * page URI as the key. Reads use the store captured at construction. Writes and removals use it
 * only in web-deploy mode, and removal then calls IgniteUtil.webresource().
 */
package com.inet.xportal.thesis.cache.factory;

import com.inet.xportal.thesis.ccache.XUriCloudCache;
import com.inet.xportal.thesis.ccache.bo.XUriCloudCacheBO;
import com.inet.xportal.thesis.utils.IgniteUtil;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.impl.XUriCacheManager;
import com.inet.xportal.web.context.WebContext;

import java.util.Set;

@XPortalOverride(region = "xuris")
public class IgniteXUriManager extends XUriCacheManager {

    private final XUriCloudCacheBO context = getContext();

    /**
     * @return Retrieve context
     */
    private XUriCloudCacheBO getContext() {
        return WebContext.INSTANCE.requestContext("XUriCloudCacheBO", XUriCloudCacheBO.class);
    }

    @Override
    public void setItem(String key, String value) {
        XUriCloudCache cloudCache = new XUriCloudCache();
        cloudCache.setKey(key);
        cloudCache.setPageID(value);
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.add(cloudCache);
        } else {
            getContext().add(cloudCache);
        }
    }

    @Override
    public String getItem(String key) {
        try {
            XUriCloudCache cloudCache = context.loadByKey(key);
            // Returns an empty string, never null, both when the key is missing and when the store
            // fails. Callers must test for emptiness rather than for null.
            return cloudCache != null ? cloudCache.getPageID() : "";
        } catch (Throwable ex) {
            return "";
        }
    }

    @Override
    public void removeItem(String key) {
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.removeByKey(key);
        } else {
            getContext().removeByKey(key);
        }
        IgniteUtil.webresource();
    }

    public void removeAll() {
        throw new RuntimeException("Function is not supported.");
    }

    public int cacheSize() {
        return (int) context.count();
    }

    public boolean contains(String key) {
        return context.exists(key);
    }

    public Set<String> getKeys() {
        throw new RuntimeException("Function is not supported.");
    }
}
