/*
 * Caches ExposeMethodDTO entries in "discovery-services". keyBuilder forms keys by joining the app
 * type and service name with a dot, so ("crm", "find") gives "crm.find".
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.ExposeMethodDTO;

public enum DiscoveryServiceManager {
    INSTANCE;

    private final DiscoveryServiceCacheManager instance = new DiscoveryServiceCacheManager();

    public DiscoveryServiceCacheManager services() {
        return instance;
    }

    public String keyBuilder(final String apptype, final String servicename) {
        return apptype + "." + servicename;
    }

    public class DiscoveryServiceCacheManager extends LocalCacheManager<ExposeMethodDTO> {
        private DiscoveryServiceCacheManager() {
            super("discovery-services");
        }
    }
}
