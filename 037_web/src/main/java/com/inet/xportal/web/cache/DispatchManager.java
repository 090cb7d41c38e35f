/*
 * Holds one process-wide in-memory cache of string arrays, reached through cache() and built on
 * MemoryCacheManager.
 */
package com.inet.xportal.web.cache;

public enum DispatchManager {
    INSTANCE;

    private final DispatchCacheManager instance = new DispatchCacheManager();

    public DispatchCacheManager cache() {
        return instance;
    }

    public class DispatchCacheManager extends MemoryCacheManager<String[]> {
        private DispatchCacheManager() {
        }
    }
}
