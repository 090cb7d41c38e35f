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
     * Roles are cached per token as a map from user to role list. A user's list is built once per
     * token: by the role builder when the organization restricts the user, or as an empty list
     * otherwise.
     */
    public synchronized List<String> firmRoles(String user, String token, String organId, boolean ship) {
        HashMap<String, List<String>> roles;
        if (multitenant().contains(token)) {
            roles = multitenant().getItem(token);
        } else {
            roles = new HashMap<String, List<String>>();
        }
        if (!roles.containsKey(user)) {
            if (CloudAASService.INSTANCE.getCloudAASService().restriction(organId, user)) {
                roles.put(user, CloudAASService.INSTANCE.getCloudAASService().multitenantRoleBuilder(token, user, ship));
            } else {
                roles.put(user, new ArrayList<String>());
            }
            // The map is written back so that a newly created map is also stored under the token.
            multitenant().setItem(token, roles);
        }
        return roles.get(user);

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
