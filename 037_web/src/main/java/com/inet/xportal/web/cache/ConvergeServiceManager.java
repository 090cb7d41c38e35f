/*
 * Holds one process-wide cache of ConvergeService entries, named "converge-services" and reached
 * through services(), with no behaviour added to LocalCacheManager.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.ConvergeService;

public enum ConvergeServiceManager {
    INSTANCE;

    private final ConvergeServiceCacheManager instance = new ConvergeServiceCacheManager();

    public ConvergeServiceCacheManager services() {
        return instance;
    }

    public class ConvergeServiceCacheManager extends LocalCacheManager<ConvergeService> {
        private ConvergeServiceCacheManager() {
            super("converge-services");
        }
    }
}
