/*
 * Holds one process-wide cache of SchedulerDTO values named "schedulers", created with the enum
 * singleton and returned by scheduler().
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.SchedulerDTO;

public enum SchedulerManager {
    INSTANCE;
    private final SchedulerManagerCache instance;

    SchedulerManager() {
        instance = new SchedulerManagerCache();
    }

    public SchedulerManagerCache scheduler() {
        return instance;
    }

    public class SchedulerManagerCache extends LocalCacheManager<SchedulerDTO> {

        private SchedulerManagerCache() {
            super("schedulers");
        }
    }
}
