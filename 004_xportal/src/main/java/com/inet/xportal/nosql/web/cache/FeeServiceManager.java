/*
 * Keeps, in one enum singleton, an in-memory map from a service name to the role names registered
 * for it, held in a local cache named "fee-services". register cleans up the role name before
 * storing it. roles(name) returns the stored list, or a new empty list when that service was never
 * registered.
 */
package com.inet.xportal.nosql.web.cache;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.cache.RoleManager;

import java.util.ArrayList;
import java.util.List;

public enum FeeServiceManager {
    INSTANCE;

    private final FeeServiceCache instance;

    private FeeServiceManager() {
        instance = new FeeServiceCache();
    }

    public FeeServiceCache roles() {
        return instance;
    }

    public void register(String servicename, String rolename) {
        // A leading "$" is removed first, so "$community" is handled as "community" in the
        // RoleManager lookup and the list.
        if (rolename.startsWith("$")) {
            rolename = rolename.substring(1);
        }
        // When RoleManager's cache has an entry for the name, the cached value is stored instead
        // of the name.
        if (RoleManager.INSTANCE.cache().contains(rolename)) {
            rolename = (String) RoleManager.INSTANCE.cache().getItem(rolename);
        }
        if (!instance.contains(servicename)) {
            instance.setItem(servicename, new ArrayList<String>());
        }
        // Duplicate pairs are skipped, so registering the same service and role twice leaves one
        // entry.
        if (!instance.getItem(servicename).contains(rolename)) {
            instance.getItem(servicename).add(rolename);
        }
    }

    public List<String> roles(String servicename) {
        if (instance.contains(servicename)) {
            return instance.getItem(servicename);
        }
        // This empty list is not put in the cache, so adding to it registers nothing.
        return new ArrayList<String>();
    }

    public class FeeServiceCache extends LocalCacheManager<ArrayList<String>> {

        private FeeServiceCache() {
            super("fee-services");
        }
    }
}
