/*
 * Keeps one process-wide map from a license key to the attribute names registered under it.
 * Restriction services add their cap attribute during init, and hasKey answers whether a pair was
 * registered.
 */
package com.inet.xportal.cloud.license;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 *   Simple constant keys and caching.
 * <pre>
 */
public enum LicenseKeys {

    INSTANCE;

    private final LicenseCacheKeys instance = new LicenseCacheKeys();

    public LicenseCacheKeys factory() {
        return instance;
    }

    public class LicenseCacheKeys {

        /**
         * The values are plain lists that addKey extends in place.
         */
        private final ConcurrentHashMap<String, List<String>> keys;

        private LicenseCacheKeys() {
            this.keys = new ConcurrentHashMap<>();
        }

        /**
         * Returns false when the license key was never registered.
         */
        public boolean hasKey(String licenseKey, String attribute) {
            if (this.keys.containsKey(licenseKey))
                return this.keys.get(licenseKey).contains(attribute);
            return false;
        }

        public void addKey(String licenseKey, String attribute) {
            if (this.keys.containsKey(licenseKey)) {
                List<String> props = this.keys.get(licenseKey);
                // Duplicates are skipped, so registering the same pair twice keeps a single entry.
                if (!props.contains(attribute)) {
                    props.add(attribute);
                    this.keys.put(licenseKey, props);
                }
            } else {
                List<String> props = new ArrayList<>();
                props.add(attribute);
                this.keys.put(licenseKey, props);
            }
        }
    }

}
