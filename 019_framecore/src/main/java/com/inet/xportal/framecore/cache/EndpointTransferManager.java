/*
 * Holds one process-wide EndpointTransferCache through an enum singleton: INSTANCE builds the
 * cache once when the enum is initialised, and endpoint() hands that same object to every caller.
 */
package com.inet.xportal.framecore.cache;

import com.inet.xportal.framecore.data.EndpointTransfer;
import com.inet.xportal.web.cache.LocalCacheManager;

/**
 * 端點轉移快取管理
 *
 */
public enum EndpointTransferManager {
    INSTANCE;

    private final EndpointTransferCache instance;

    private EndpointTransferManager(){
        instance = new EndpointTransferCache();
    }

    public EndpointTransferCache endpoint(){
        return instance;
    }

    /**
     * 端點轉址快取
     */
    public class EndpointTransferCache extends LocalCacheManager<EndpointTransfer> {

        /**
         * Private, so only the enum constructor creates this cache, which keeps it to a single
         * instance.
         */
        private EndpointTransferCache() {
            super("endpoint-transfer");
        }

    }

}
