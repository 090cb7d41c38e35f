package com.inet.xportal.web.cache;

import org.apache.shiro.config.Ini;

/**
 * RoleManager caches the roles loaded from the roles section of the ini file.
 *
 */
public enum RoleManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;

    private final RoleCacheManager instance = new RoleCacheManager();

    public RoleCacheManager cache() {
        return this.instance;
    }

    /**
     * load roles section from xportal ini file.
     *
     * @param rdt all roles notified in file
     */
    public void roleBuilderAccount(final Ini.Section rdt) {
        // A null section loads nothing. Values are trimmed and keys are not, and a repeated key
        // overwrites the earlier value.
        if (rdt != null) {
            for (String key : rdt.keySet()) {
                instance.setItem(key, rdt.get(key).trim());
            }
        }
    }

    public class RoleCacheManager extends LocalCacheManager<String> {
        private RoleCacheManager() {
            super("roles");
        }

    }
}
