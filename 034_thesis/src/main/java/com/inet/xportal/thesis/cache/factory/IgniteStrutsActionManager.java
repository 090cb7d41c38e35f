/*
 * Replaces the base Struts action cache manager for the struts-actions region with one backed by
 * an ActionCloudCacheBO store. Namespace, action, class, location and result are copied between
 * StrutsActionDTO and ActionCloudCache records. Reads use the store captured at construction.
 * Writes use it only in web-deploy mode and otherwise look it up again.
 */
package com.inet.xportal.thesis.cache.factory;

import com.inet.xportal.thesis.ccache.ActionCloudCache;
import com.inet.xportal.thesis.ccache.bo.ActionCloudCacheBO;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.impl.StrutsActionCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.struts.StrutsActionDTO;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@XPortalOverride(region = "struts-actions")
public class IgniteStrutsActionManager extends StrutsActionCacheManager {

    private final ActionCloudCacheBO context = getContext();

    private ActionCloudCacheBO getContext() {
        return WebContext.INSTANCE.requestContext("ActionCloudCacheBO", ActionCloudCacheBO.class);
    }

    @Override
    public void setItem(String key, StrutsActionDTO value) {
        ActionCloudCache cloudCache = new ActionCloudCache();
        cloudCache.setAction(value.getAction());
        cloudCache.setClazz(value.getClazz());
        cloudCache.setLocation(value.getLocation());
        cloudCache.setNamespace(value.getNamespace());
        cloudCache.setResult(value.getResult());
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.add(cloudCache);
        } else {
            getContext().add(cloudCache);
        }
    }

    @Override
    public StrutsActionDTO getItem(String key) {
        try {
            // A missing record or any store failure gives null rather than an exception.
            ActionCloudCache cloudCache = context.loadByKey(key);
            return cloudCache == null ? null : new StrutsActionDTO(cloudCache.getNamespace(), cloudCache.getAction(),
                    cloudCache.getClazz(), cloudCache.getLocation(), cloudCache.getResult());
        } catch (Throwable ex) {
            return null;
        }
    }

    public int cacheSize() {
        return (int) context.count();
    }

    public boolean contains(String key) {
        return context.exists(key);
    }

    public Set<String> getKeys() {
        // Returns a new sorted copy of the stored keys with duplicates collapsed. A null key list
        // gives an empty set, so callers never get null.
        List<String> values = context.getKeys();
        return values != null ? new TreeSet<>(values) : new TreeSet<>();
    }
}
