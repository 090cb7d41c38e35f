/*
 * Caches DataServiceDTO entries by service id. register lets an Ini section change the roles and
 * permissions of services that are already cached. enabled tells callers whether a service may
 * run.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.DataServiceDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;

import java.util.List;

import org.apache.shiro.config.Ini;
import org.apache.shiro.util.StringUtils;

public enum DataServiceManager {
    INSTANCE;

    private final DataServiceCacheManager instance = new DataServiceCacheManager();

    public DataServiceCacheManager cache() {
        return instance;
    }

    /**
     * Only ids already in the cache are updated, so the services must be cached before register
     * runs. An empty value clears both roles and permissions.
     */
    public void register(final Ini.Section dataService) {
        if (null != dataService) {
            for (String service : dataService.keySet()) {
                if (cache().contains(service)) {
                    DataServiceDTO dto = cache().getItem(service);
                    String value = dataService.get(service);
                    if (StringUtils.hasLength(value)) {
                        List<String[]> securities = ConfigureLoader.INSTANCE.tokenize(value);
                        // Each token is read as [key, value], so a token with fewer than two
                        // elements throws ArrayIndexOutOfBoundsException. Keys other than "roles"
                        // and "perms" are ignored.
                        for (String[] security : securities) {
                            if ("roles".equalsIgnoreCase(security[0])) {
                                // An empty value or "*" gives no roles. Otherwise the value is
                                // split on commas without trimming, so "admin,editor" becomes
                                // ["admin", "editor"].
                                if (StringUtils.hasLength(security[1]) && !"*".equals(security[1])) {
                                    dto.setRole(security[1].split(","));
                                } else {
                                    dto.setRole(new String[] {});
                                }
                            } else if ("perms".equalsIgnoreCase(security[0])) {
                                // Unlike roles, "*" leaves the permissions as they are, while an
                                // empty value clears them.
                                if (!"*".equals(security[1])) {
                                    if (StringUtils.hasLength(security[1])) {
                                        dto.setPermission(security[1].split(","));
                                    } else {
                                        dto.setPermission(new String[] {});
                                    }
                                }
                            }
                        }
                    } else {
                        dto.setRole(new String[] {});
                        dto.setPermission(new String[] {});
                    }
                    // The modified DTO is written back under the same id.
                    cache().setItem(service, dto);
                }
            }
        }

    }

    public class DataServiceCacheManager extends LocalCacheManager<DataServiceDTO> {

        private DataServiceCacheManager() {
            super("dataservices");
        }

        /**
         * Check services is enabled or not.
         */
        public boolean enabled(final String id) {
            // "ctx" and "themes" always return true. Any other id returns true when it is not
            // cached or when isSuppended() is false.
            if ("ctx".equals(id) || "themes".equals(id)) {
                return true;
            }
            DataServiceDTO service = getItem(id);
            return null == service || !service.isSuppended();
        }
    }

}
