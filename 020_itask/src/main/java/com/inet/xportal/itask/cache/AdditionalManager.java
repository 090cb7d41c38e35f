/*
 * Holds one process-wide cache, named "additional-service", of AdditionalService implementation
 * classes; the enum singleton creates it once, and rule() returns that same instance on each call.
 */
package com.inet.xportal.itask.cache;

import com.inet.xportal.itask.rule.AdditionalService;
import com.inet.xportal.web.cache.LocalCacheManager;

public enum AdditionalManager {
    /**
     * refer to {@link AdditionalService}
     */
	INSTANCE;

    private final AdditionalCache instance = new AdditionalCache();

    public AdditionalCache rule() { 
        return instance;
    }

    /**
     * Class cache instance contains server data
     */
    public class AdditionalCache extends LocalCacheManager<Class<? extends AdditionalService>> {

    	private AdditionalCache() {
            super("additional-service");
		}

	}
}
