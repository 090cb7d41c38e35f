/*
 * Replaces the base widget cache manager for the widgets region with one backed by a
 * WidgetCloudCacheBO store. Each TileDTO is serialized whole to Base64 alongside its module, key
 * and name. Lookups by key and by name both load the record and deserialize it through one shared
 * conversion. Module removal and single-item removal both clear every resource held by
 * CloudResourceManager, then call IgniteUtil.webresource().
 */
package com.inet.xportal.thesis.cache.factory;

import com.inet.xportal.thesis.ccache.WidgetCloudCache;
import com.inet.xportal.thesis.ccache.bo.WidgetCloudCacheBO;
import com.inet.xportal.thesis.pagewidget.CloudResourceManager;
import com.inet.xportal.thesis.utils.ByteUtil;
import com.inet.xportal.thesis.utils.IgniteUtil;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.cache.factory.impl.WidgetCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.TileDTO;

import java.util.Set;

import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "widgets")
public class IgniteWidgetManager extends WidgetCacheManager {

    private final WidgetCloudCacheBO context = getContext();

    /**
     * @return Retrieve context
     */
    private WidgetCloudCacheBO getContext() {
        return WebContext.INSTANCE.requestContext("WidgetCloudCacheBO", WidgetCloudCacheBO.class);
    }

    @Override
    public void setItem(String key, TileDTO value) {
        WidgetCloudCache cloudCache = new WidgetCloudCache();
        cloudCache.setModule(value.getModule());
        cloudCache.setKey(key);
        cloudCache.setName(value.getName());
        cloudCache.setContent(ByteUtil.object2Base64(value));

        // In web-deploy mode the store captured at construction is used; otherwise it is looked up
        // again for this write.
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.add(cloudCache);
        } else {
            getContext().add(cloudCache);
        }
    }

    @Override
    public TileDTO getItem(String key) {
        try {
            return convert(context.loadByKey(key));
        } catch (Throwable ex) {
            return null;
        }
    }

    public TileDTO getByName(String module, String name) {
        // Store or conversion failures read as null, as in getItem.
        try {
            return convert(context.loadByName(name));
        } catch (Throwable ex) {
            return null;
        }
    }

    private TileDTO convert(WidgetCloudCache cloudCache) {
        // An absent record or empty content means no widget. A deserialized tile always has its
        // site replaced by the current site ID, so stored site values are never returned.
        if (cloudCache == null || !StringUtils.hasLength(cloudCache.getContent())) {
            return null;
        }
        TileDTO tileDTO = (TileDTO) ByteUtil.base642Object(cloudCache.getContent());
        if (tileDTO != null) {
            tileDTO.setSite(SiteManager.INSTANCE.getSiteID());
        }
        return tileDTO;
    }

    public boolean moduleExists(String module) {
        return context.moduleExists(module);
    }

    @Override
    public void removeByModule(String module) {
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.removeByModule(module);
        } else {
            getContext().removeByModule(module);
        }
        CloudResourceManager.INSTANCE.resource().removeAll();
        IgniteUtil.webresource();
    }

    public void removeItem(String key) {
        // Unlike the other writes, this always looks the store up again whatever the deploy mode.
        // It clears resources without checking whether the key existed.
        getContext().removeByKey(key);
        // remove all resources
        CloudResourceManager.INSTANCE.resource().removeAll();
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
