/*
 * Provides one in-memory cache of TWPDataModel values through an enum singleton; unlike the local
 * caches here, it extends MemoryCacheManager and passes no cache name.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.model.TWPDataModel;

public enum MessageResourceManager {

    INSTANCE;

    private final MessageResourceCache instance = new MessageResourceCache();

    public MessageResourceCache cache() {
        return instance;
    }

    public class MessageResourceCache extends MemoryCacheManager<TWPDataModel> {
        private MessageResourceCache() {
            super();
        }
    }
}
