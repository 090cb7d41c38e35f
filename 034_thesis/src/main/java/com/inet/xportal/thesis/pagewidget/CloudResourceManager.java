/*
 * Holds one process-wide CloudResourceCacheManager through an enum singleton. The manager is a
 * LocalCacheManager of ResourceLoaderDTO entries, named cloud-resource-loader and built with the
 * value 30L.
 */
package com.inet.xportal.thesis.pagewidget;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.ResourceLoaderDTO;

public enum CloudResourceManager {
    INSTANCE;

    private final CloudResourceCacheManager instance = new CloudResourceCacheManager();

    public CloudResourceCacheManager resource(){ return instance; }

    public class CloudResourceCacheManager extends LocalCacheManager<ResourceLoaderDTO> {

        /**
         * The constructor is private, so the field of INSTANCE holds the only manager.
         */
        private CloudResourceCacheManager(){ super("cloud-resource-loader", 30L);}
    }
}
