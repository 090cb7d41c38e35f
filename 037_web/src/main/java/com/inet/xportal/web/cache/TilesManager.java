/*
 * Looks up tile definitions in a local cache first, then in the override tier from cache(true).
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.TilesCacheManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.data.TileDefinitionDTO;
import com.inet.xportal.xdb.util.CommonUtil;

import org.apache.shiro.util.StringUtils;

public enum TilesManager {
    INSTANCE;
    private final TilesCacheManager instance;

    TilesManager() {
        instance = new TilesCacheManager();
    }

    public TilesCacheManager cache(boolean syncRedis) {
        return syncRedis ? (TilesCacheManager) instance.override() : instance;
    }

    public TileDefinitionDTO getItem(String key) {
        TileDefinitionDTO tile = null;
        // An empty key returns null.
        if (StringUtils.hasLength(key)) {
            tile = cache(false).getItem(key);
            // Only object-ID keys fall through to the override. A hit takes its base from the
            // first non-default site's base for "/", is cached locally with 60, and is recorded in
            // DCacheManager as "Tile:" + key with the same 60.
            if (tile == null && CommonUtil.isObjectId(key)) {
                tile = cache(true).getItem(key);
                if (tile != null) {
                    SiteDTO siteDTO = SiteManager.INSTANCE.getSiteDTO();
                    if (siteDTO != null) {
                        tile.setBase(siteDTO.getBase("/"));
                    }
                    cache(false).setItem(key, tile, 60);
                    DCacheManager.INSTANCE.cache().setItem("Tile:" + key, key, 60);
                }
            }
        }
        return tile;
    }
}
