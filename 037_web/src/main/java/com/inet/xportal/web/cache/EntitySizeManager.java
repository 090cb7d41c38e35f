/*
 * Holds one process-wide cache of Integer values named "entity-size", reached through entity(),
 * with no behaviour added.
 */
package com.inet.xportal.web.cache;

public enum EntitySizeManager {
    INSTANCE;

    private final EntitySizeCache instance = new EntitySizeCache();

    public EntitySizeCache entity() {
        return instance;
    }

    public class EntitySizeCache extends LocalCacheManager<Integer> {
        private EntitySizeCache() {
            super("entity-size");
        }
    }
}
