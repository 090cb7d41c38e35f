/*
 * Holds one process-wide cache of Serializable results named "dataresult", reached through
 * cache(), with no behaviour added to LocalCacheManager.
 */
package com.inet.xportal.web.cache;

import java.io.Serializable;

public enum DataResultManager {
    INSTANCE;
    private final DataResultCacheManager instance = new DataResultCacheManager();

    public DataResultCacheManager cache() {
        return instance;
    }

    public class DataResultCacheManager extends LocalCacheManager<Serializable> {
        private DataResultCacheManager() {
            super("dataresult");
        }
    }

}
