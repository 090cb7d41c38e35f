/*
 * Caches cloud tokens as strings in the "cloud-tokens" cache. The two-argument setItem is
 * overridden to always pass a lifetime of 30 to LocalCacheManager.
 */
package com.inet.xportal.web.cache;

public enum CloudTokenManager {
    INSTANCE;

    private final CloudTokenCacheManager instance = new CloudTokenCacheManager();

    public CloudTokenCacheManager token() {
        return instance;
    }

    public class CloudTokenCacheManager extends LocalCacheManager<String> {
        private CloudTokenCacheManager() {
            super("cloud-tokens");
        }

        /**
         * @see LocalCacheManager#setItem(Object, Object)
         */
        @Override
        public void setItem(final String key, final String value) {
            super.setItem(key, value, 30l);
        }

    }
}
