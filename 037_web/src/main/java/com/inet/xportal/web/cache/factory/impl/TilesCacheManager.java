package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.DCacheManager;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.TileDefinitionDTO;

/**
 * the tiles definition cache manager
 * 
 */
public class TilesCacheManager extends LocalCacheManager<TileDefinitionDTO> {

    /**
     * constructor
     */
    public TilesCacheManager() {
        super("tiles-pages");

    } // constructor

    /**
     * remove the object from cache
     * 
     * @param cacheKey the key of the object to delete
     */
    public void removeItem(String cacheKey) {
        // The distributed copy under Tile: plus the key is evicted first, even when the key is not
        // cached locally.
        DCacheManager.INSTANCE.cache().removeItem("Tile:" + cacheKey);
        super.removeItem(cacheKey);

    } // method

} // class
