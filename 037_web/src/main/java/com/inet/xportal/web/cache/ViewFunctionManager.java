/*
 * Holds one process-wide in-memory cache of arbitrary objects, returned by function().
 */
package com.inet.xportal.web.cache;

public enum ViewFunctionManager {
    INSTANCE;
    private final ViewFunctionCacheManager instance;

    ViewFunctionManager() {
        instance = new ViewFunctionCacheManager();
    }

    public ViewFunctionCacheManager function() {
        return instance;
    }

    public class ViewFunctionCacheManager extends MemoryCacheManager<Object> {

        protected ViewFunctionCacheManager() {
        }
    }
}
