/*
 * Holds one process-wide in-memory cache of strings, reached through context() and built on
 * MemoryCacheManager rather than a named local cache.
 */
package com.inet.xportal.web.cache;

public enum DataContextManager {
    INSTANCE;

    private final DataContextCacheManager instance = new DataContextCacheManager();

    public DataContextCacheManager context() {
        return instance;
    }

    public class DataContextCacheManager extends MemoryCacheManager<String> {
        /**
         * Constructs a DataContextCacheManager.
         */
        private DataContextCacheManager() {
        }
    }
}
