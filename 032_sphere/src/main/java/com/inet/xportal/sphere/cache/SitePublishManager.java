/*
 * Enum singleton that holds one local cache named "cmssite-published" with String values; because
 * the constructor is private, sites() is the only way to reach it.
 */
package com.inet.xportal.sphere.cache;

import com.inet.xportal.web.cache.LocalCacheManager;

public enum SitePublishManager {

    INSTANCE;

    private final SitePublishCacheManager instance = new SitePublishCacheManager();

    public SitePublishCacheManager sites() {
        return instance;
    }

    public class SitePublishCacheManager extends LocalCacheManager<String> {

        private SitePublishCacheManager() {
            super("cmssite-published");
        }
    }
}
