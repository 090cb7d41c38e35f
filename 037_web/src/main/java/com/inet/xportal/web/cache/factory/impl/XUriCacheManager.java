package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.DCacheManager;
import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.deployer.ConfigureLoader;

/**
 * the cache manager for xuri
 * 
 */
public class XUriCacheManager extends LocalCacheManager<String> {

    /**
     * constructor
     */
    public XUriCacheManager() {
        super("xuris");

    } // constructor

    /**
     * remove the object from cache
     * 
     * @param cacheKey the key of the object to delete
     */
    public void removeItem(String cacheKey) {
        // The distributed copy under XUri: plus the key is evicted even when the key is not cached
        // locally.
        DCacheManager.INSTANCE.cache().removeItem("XUri:" + cacheKey);
        super.removeItem(cacheKey);

    } // method

    /**
     * @return the page extension of the settings
     */
    public String getExtension() {
        return ConfigureLoader.INSTANCE.getExtension();
    }

} // class
