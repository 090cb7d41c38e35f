package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.WidgetCacheManager;
import com.inet.xportal.web.data.TileDTO;
import com.inet.xportal.xdb.util.CommonUtil;

public enum WidgetManager {
    INSTANCE;
    private final WidgetCacheManager instance;

    WidgetManager() {
        instance = new WidgetCacheManager();
    }

    public WidgetCacheManager cache(boolean syncRedis) {
        return syncRedis ? (WidgetCacheManager) instance.override() : instance;
    }

    /** the local cache, as cache(false) */
    public WidgetCacheManager cache() {
        return cache(false);
    }

    /**
     * Resolves the tile through getByName, which checks and fills the name-to-uuid cache.
     */
    public String getKeyByName(String site, String name) {
        TileDTO tile = getByName(site, name);
        return tile != null ? tile.getUuid() : null;
    }

    public String getKeyByIdentifier(String identifier) {
        if (instance.namesCache().contains(identifier)) {
            return instance.namesCache().getItem(identifier);
        }
        TileDTO tile = getByIdentifier(identifier);
        return tile != null ? tile.getUuid() : null;
    }

    /**
     * Lookup order is the name cache, then the local cache by site and name, then the override. An
     * override hit has its site mapped through SiteManager.getSiteID and is cached locally for 60
     * with a "Widget:" marker. Any tile found records name to uuid. A name cache hit counts only
     * for a tile of the same site.
     */
    public TileDTO getByName(String site, String name) {
        final TileDTO named = instance.namesCache().contains(name) ? getItem(instance.namesCache().getItem(name)) : null;
        if (named != null && named.getSite().equalsIgnoreCase(site)) {
            return named;
        } else {
            TileDTO tile = cache(false).getByName(site, name);
            if (tile == null) {
                tile = cache(true).getByName(site, name);
                if (tile != null) {
                    tile.setSite(SiteManager.INSTANCE.getSiteID(tile.getSite()));
                    cache(false).setItem(tile.getUuid(), tile, 60);
                    DCacheManager.INSTANCE.cache().setItem("Widget:" + tile.getUuid(), tile.getUuid(), 60);
                }
            }
            if (tile != null) {
                instance.namesCache().setItem(name, tile.getUuid());
            }
            return tile;
        }
    }

    /**
     * Same order as getByName, keyed by identifier. Names and identifiers share one cache, so an
     * identifier equal to a name resolves to that name's uuid.
     */
    public TileDTO getByIdentifier(String identifier) {
        if (instance.namesCache().contains(identifier)) {
            return getItem(instance.namesCache().getItem(identifier));
        } else {
            TileDTO tile = cache(false).getByIdentifier(identifier);
            if (tile == null) {
                tile = cache(true).getByIdentifier(identifier);
                if (tile != null) {
                    tile.setSite(SiteManager.INSTANCE.getSiteID(tile.getSite()));
                    cache(false).setItem(tile.getUuid(), tile, 60);
                    DCacheManager.INSTANCE.cache().setItem("Widget:" + tile.getUuid(), tile.getUuid(), 60);
                }
            }
            if (tile != null) {
                instance.namesCache().setItem(identifier, tile.getUuid());
            }
            return tile;
        }
    }

    /**
     * A non-ObjectId key found in the override is returned without local caching or site mapping.
     */
    public TileDTO getItem(String key) {
        TileDTO tile = cache(false).getItem(key);
        if (tile == null) {
            tile = cache(true).getItem(key);
            if (tile != null && CommonUtil.isObjectId(key)) {
                tile.setSite(SiteManager.INSTANCE.getSiteID(tile.getSite()));
                cache(false).setItem(key, tile, 60);
                DCacheManager.INSTANCE.cache().setItem("Widget:" + key, key, 60);
            }
        }
        return tile;
    }
}
