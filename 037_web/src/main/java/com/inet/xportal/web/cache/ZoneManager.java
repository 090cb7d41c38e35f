/*
 * Caches ZoneDTO values under keys of the form site + "/" + name, and can remove all zones of one
 * site.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.ZoneDTO;

public enum ZoneManager {
    INSTANCE;
    private final ZoneCacheManager instance;

    ZoneManager() {
        instance = new ZoneCacheManager();
    }

    public ZoneCacheManager cache() {
        return instance;
    }

    public class ZoneCacheManager extends LocalCacheManager<ZoneDTO> {

        private ZoneCacheManager() {
            super("zones");
        }

        public void removeItem(String site, String name) {
            super.removeItem(makeKey(site, name));
        }

        @Override
        public void setItem(String name, ZoneDTO value) {
            // The site comes from value.getSite(), not from the caller, so a zone of site "s1"
            // named "header" is stored as "s1/header" and found by getItem("s1", "header").
            super.setItem(makeKey(value.getSite(), name), value);
        }

        public ZoneDTO getItem(String site, String name) {
            return super.getItem(makeKey(site, name));
        }

        /**
         * Compares each stored zone's site, ignoring case, and removes matches by their full
         * stored key.
         */
        public void removeBySite(String site) {
            if (cacheSize() > 0) {
                for (String key : getKeys()) {
                    ZoneDTO zoneDTO = getItem(key);
                    if (zoneDTO.getSite().equalsIgnoreCase(site)) {
                        removeItem(key);
                    }
                }
            }
        }

        private String makeKey(String site, String name) {
            return site + "/" + name;
        }
    }
}
