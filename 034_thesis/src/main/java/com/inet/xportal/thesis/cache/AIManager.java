/*
 * Enum singleton that creates two named local caches once, with its single constant, and returns
 * the same instances to every caller.
 */
package com.inet.xportal.thesis.cache;

import com.inet.xportal.web.cache.LocalCacheManager;

public enum AIManager {

    INSTANCE;

    private final AIEventCache events = new AIEventCache();

    private final AIServiceCache services = new AIServiceCache();

    /**
     * The accessor names do not follow the field names: sources() returns the event cache and
     * query() returns the service cache.
     */
    public AIEventCache sources() {
        return events;
    }

    public AIServiceCache query() {
        return services;
    }

    public class AIServiceCache extends LocalCacheManager<Long> {
        private AIServiceCache() {
            super("ai-services");
        }
    }

    public class AIEventCache extends LocalCacheManager<String> {
        private AIEventCache() {
            super("ai-event-sources");
        }
    }
}
