/*
 * Holds one shared cache of resource keys and builds the slash-joined key strings used with it.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.web.cache.LocalCacheManager;

import org.apache.shiro.util.StringUtils;

public enum ResourceKeyManager {
    INSTANCE;

    private final ResourceKeyCacheManager instance = new ResourceKeyCacheManager();

    public class ResourceKeyCacheManager extends LocalCacheManager<String> {
        private ResourceKeyCacheManager() {
            super("resource-keys", 60);
        }

        @Override
        public void setItem(String key, String value) {
            // Every item stored through this setItem gets the fixed 60L lifetime, whatever the
            // caller intends.
            super.setItem(key, value, 60L);
        }
    }

    public ResourceKeyCacheManager keys(){
        return instance;
    }

    public String getKey(String prefix, String bucketName, String storeKey) {
        return prefix + "/" + getKey(bucketName, storeKey);
    }

    public String getKey(String bucketName, String storeKey) {
        // A null or empty bucket name drops the bucket segment: ("b","k") gives "b/k", ("","k")
        // gives "k", and the prefix form with "p" then yields "p/b/k" or "p/k".
        return StringUtils.hasLength(bucketName) ? (bucketName + "/" + storeKey) : storeKey;
    }
}
