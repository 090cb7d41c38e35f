package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.ApplicationDTO;

/**
 * Mobile URI management enum to manager all mobile URI
 *
 */
public enum MobileUriManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;

    private final MobileCacheManager instance = new MobileCacheManager();

    /**
     * Mobile cache manager for all mobile profiles
     *
     * @return mobile cache manager
     */
    public MobileCacheManager urls() {
        return this.instance;
    }

    /**
     * Only the enum's INSTANCE can create this class, so the "mobile-urls" local cache of
     * ApplicationDTO entries exists once.
     */
    public class MobileCacheManager extends LocalCacheManager<ApplicationDTO> {
        private MobileCacheManager() {
            super("mobile-urls");
        }
    }


}
