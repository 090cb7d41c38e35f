/*
 * Replaces the base tiles cache manager for the tiles-pages region with one backed by a
 * TileCloudCacheBO store. The scalar fields of a TileDefinitionDTO are copied into a
 * TileCloudCache record, while its attribute list is serialized to Base64 in the content field.
 * Reads rebuild the DTO and deserialize the attributes back. Reads use the store captured at
 * construction. Writes and removals use it only in web-deploy mode, and a removal then calls
 * IgniteUtil.webresource().
 */
package com.inet.xportal.thesis.cache.factory;

import com.inet.xportal.thesis.ccache.TileCloudCache;
import com.inet.xportal.thesis.ccache.bo.TileCloudCacheBO;
import com.inet.xportal.thesis.utils.ByteUtil;
import com.inet.xportal.thesis.utils.IgniteUtil;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.cache.factory.impl.TilesCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.TileDefinitionDTO;

import java.util.List;
import java.util.Set;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@XPortalOverride(region = "tiles-pages")
public class IgniteTileManager extends TilesCacheManager {

    /**
     * Resolved once when the manager is built, then reused by every read.
     */
    private final TileCloudCacheBO context = getContext();

    /**
     * @return Retrieve context
     */
    private TileCloudCacheBO getContext() {
        return WebContext.INSTANCE.requestContext("TileCloudCacheBO", TileCloudCacheBO.class);
    }

    @Override
    public void setItem(String key, TileDefinitionDTO value) {
        TileCloudCache cloudCache = new TileCloudCache();
        cloudCache.setKey(key);
        cloudCache.setBase(value.getBase());
        cloudCache.setExtension(value.getExtension());
        cloudCache.setName(value.getName());
        cloudCache.setPreparer(value.getPreparer());
        cloudCache.setTemplate(value.getTemplate());
        cloudCache.setDesignMode(value.isDesignMode());

        // A null or empty attribute collection is stored as an empty string, so no serialization
        // runs for it.
        if (CollectionUtils.isEmpty(value.getAttributes())) {
            cloudCache.setContent("");
        } else {
            cloudCache.setContent(ByteUtil.object2Base64(value.getAttributes()));
        }
        if (WebContext.INSTANCE.cache().isWebdeploy()) {
            context.add(cloudCache);
        } else {
            getContext().add(cloudCache);
        }
    }

    @Override
    public TileDefinitionDTO getItem(String key) {
        try {
            TileCloudCache cloudCache = context.loadByKey(key);
            if (cloudCache == null) {
                return null;
            }
            TileDefinitionDTO dto = new TileDefinitionDTO(cloudCache.getName(), cloudCache.getBase(), cloudCache.getPreparer(), cloudCache.getTemplate(), cloudCache.getExtension());
            dto.setDesignMode(cloudCache.isDesignMode());
            // retrieve content
            if (StringUtils.hasLength(cloudCache.getContent())) {
                // Only called when content is present. A definition written with no attributes
                // comes back without setAttributes being called at all.
                dto.setAttributes((List) ByteUtil.base642Object(cloudCache.getContent()));
            }
            return dto;
        } catch (Throwable ex) {
            return null;
        }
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
