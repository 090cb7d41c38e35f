/*
 * Resolves a key to a URI string through a local cache, falling back to the override tier from
 * cache(true).
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.XUriCacheManager;
import com.inet.xportal.web.deployer.ConfigureLoader;

import org.apache.shiro.util.StringUtils;

public enum XUriManager {
    INSTANCE;
    private final XUriCacheManager instance;

    XUriManager() {
        instance = new XUriCacheManager();
    }

    public XUriCacheManager cache(boolean syncRedis) {
        return syncRedis ? (XUriCacheManager) instance.override() : instance;
    }

    /** the local cache, as cache(false) */
    public XUriCacheManager cache() {
        return cache(false);
    }

    public String getExtension() {
        return ConfigureLoader.INSTANCE.getExtension();
    }

    /**
     * An empty key returns "". A local miss that the override fills is cached locally with 60 and
     * recorded in DCacheManager as "XUri:" + key. A miss in both returns whatever the override
     * gave.
     */
    public String getItem(String key) {
        if (StringUtils.hasLength(key)) {
            String uri = cache(false).getItem(key);
            if (!StringUtils.hasLength(uri)) {
                uri = cache(true).getItem(key);
                if (StringUtils.hasLength(uri)) {
                    cache(false).setItem(key, uri, 60);
                    DCacheManager.INSTANCE.cache().setItem("XUri:" + key, key, 60);
                }
            }
            return uri;
        }
        return "";
    }
}
