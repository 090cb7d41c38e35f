/*
 * Replaces the base CSS cache manager for the css region with one backed by a CSSCloudCacheBO
 * store. On write, entries are copied field by field into CSSCloudCache records, and on read they
 * are turned back into CSSItemDTO objects. Reads, counts and existence checks use the store
 * captured when the manager is built. Writes and removals use that store only when the cache
 * reports web-deploy mode, and otherwise look it up again. Every removal ends with
 * IgniteUtil.webresource().
 */
package com.inet.xportal.thesis.cache.factory;

import com.inet.xportal.thesis.ccache.CSSCloudCache;
import com.inet.xportal.thesis.ccache.bo.CSSCloudCacheBO;
import com.inet.xportal.thesis.utils.IgniteUtil;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.factory.impl.CSSCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.CSSItemDTO;

import java.util.Set;

@XPortalOverride(region = "css")
public class IgniteCSSManager extends CSSCacheManager {

    /**
     * Resolved once at construction through the request-context lookup, then reused by every read.
     */
    private final CSSCloudCacheBO context = getContext();

    /**
     * @return Retrieve context
     */
    private CSSCloudCacheBO getContext() {
        return WebContext.INSTANCE.requestContext("CSSCloudCacheBO", CSSCloudCacheBO.class);
    }

    @Override
    public void setItem(String key, CSSItemDTO value) {
        CSSCloudCache cloudCache = new CSSCloudCache();
        cloudCache.setMedia(value.getMedia());
        cloudCache.setModule(value.getModule());
        cloudCache.setName(value.getName());
        cloudCache.setSite(value.getSite());
        cloudCache.setKey(key);
        cloudCache.setWebfile(value.getWebfile());

        // In web-deploy mode the stored instance is reused; otherwise a fresh lookup is made for
        // each write.
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.add(cloudCache);
        } else {
            getContext().add(cloudCache);
        }
    }

    @Override
    public CSSItemDTO getItem(String key) {
        // Any failure from the store or from conversion is swallowed and reported as a missing
        // entry (null).
        try {
            return convert(context.loadByKey(key));
        } catch (Throwable ex) {
            return null;
        }
    }

    private CSSItemDTO convert(CSSCloudCache cloudCache) {
        // The site is not taken from the record. The result always carries the current site ID
        // from SiteManager, so an item written for one site reads back with whichever site is
        // current.
        return cloudCache != null ? new CSSItemDTO(cloudCache.getKey(), cloudCache.getName(), cloudCache.getModule(),
                cloudCache.getMedia(), SiteManager.INSTANCE.getSiteID(), cloudCache.getWebfile()) : null;
    }

    @Override
    public void removeByModule(String module) {
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.removeByModule(module);
        } else {
            getContext().removeByModule(module);
        }
        IgniteUtil.webresource();
    }

    public CSSItemDTO getByName(String name, String path) {
        try {
            return convert(context.loadByName(name));
        } catch (Throwable ex) {
            return null;
        }
    }

    public void removeByName(String name) {
        removeByName(name, "");
    }

    public void removeByName(String name, String path) {
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.removeByName(name);
        } else {
            getContext().removeByName(name);
        }
        IgniteUtil.webresource();
    }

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
