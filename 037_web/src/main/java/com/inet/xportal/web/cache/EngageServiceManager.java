/*
 * Keeps one local cache named "engage-services" whose entries are vectors of strings, reached
 * through the enum singleton's engage() accessor.
 */
package com.inet.xportal.web.cache;

import java.util.Vector;

public enum EngageServiceManager {

    INSTANCE;

    private final EngageServiceCacheManager instance = new EngageServiceCacheManager();

    public EngageServiceCacheManager engage() {
        return instance;
    }

    public class EngageServiceCacheManager extends LocalCacheManager<Vector<String>> {

        private EngageServiceCacheManager() {
            super("engage-services");
        }
    }
}
