package com.inet.xportal.web.cache;

import com.inet.xportal.web.security.CloudMultitenant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum MultitenantManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;

    private final MultitenantCacheManager instance = new MultitenantCacheManager();

    public MultitenantCacheManager multitenant() {
        return instance;
    }

    /**
     * Roles are cached per principal as a map from firm to role list. A firm's list is built once per
     * principal: by the role builder when the restriction check passes, or as an empty list
     * otherwise.
     */
    public synchronized List<String> firmRoles(String firm, String principal, String appKey, boolean external) {
        HashMap<String, List<String>> roles;
        if (multitenant().contains(principal)) {
            roles = multitenant().getItem(principal);
        } else {
            roles = new HashMap<String, List<String>>();
        }
        if (!roles.containsKey(firm)) {
            if (CloudAASService.INSTANCE.getCloudAASService().restriction(appKey, firm)) {
                roles.put(firm, CloudAASService.INSTANCE.getCloudAASService().multitenantRoleBuilder(principal, firm, external));
            } else {
                roles.put(firm, new ArrayList<String>());
            }
            // The map is written back so that a newly created map is also stored under the principal.
            multitenant().setItem(principal, roles);
        }
        return roles.get(firm);

    }

    public class MultitenantCacheManager extends LocalCacheManager<HashMap<String, List<String>>> {
        /**
         * Registered CloudMultitenant role classes are kept in registration order, duplicates
         * included.
         */
        private final List<Class<? extends CloudMultitenant>> roles = new ArrayList<Class<? extends CloudMultitenant>>();

        private MultitenantCacheManager() {
            super("multitenant-roles", 30L);
        }

        public void role(Class<? extends CloudMultitenant> role) {
            roles.add(role);
        }

        public List<Class<? extends CloudMultitenant>> getRoles() {
            return roles;
        }
    }


}
