/*
 * Keeps one process-wide cache of ACL entries keyed by resolved role names. addRole sends each key
 * through getRole, which shares RoleManager's role cache, and stores an AclDTO under the name it
 * returns.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.data.AclDTO;

import org.apache.shiro.util.StringUtils;

public enum AclManager {
    INSTANCE;
    private final AclCacheManager instance = new AclCacheManager();

    public AclCacheManager acls() {
        return instance;
    }

    /**
     * A null or empty resourceKey is ignored. Otherwise a new AclDTO is stored under the resolved
     * role name, and it replaces any entry already held under that name.
     */
    public void addRole(final String resourceKey, final String module, final String function, final String description) {
        if (StringUtils.hasLength(resourceKey)) {
            String resource = getRole(resourceKey);
            if (acls().contains(resource)) {
                AclDTO acl = new AclDTO(resource, module, function, description);
                acls().setItem(resource, acl);
            } else {
                acls().setItem(resource, new AclDTO(resource, module, function, description));
            }
        }
    }

    /**
     * Stores the role with its description, without module and function.
     */
    public void addRole(final String resourceKey, final String description) {
        addRole(resourceKey, "", "", description);
    }

    /**
     * Drops one leading "$", so "$admin" and "admin" both resolve through "admin". A name not yet
     * in RoleManager's cache is stored as its own value and returned unchanged. A null key throws
     * NullPointerException from startsWith.
     */
    public String getRole(final String resourceKey) {
        String resource = resourceKey.startsWith("$") ? resourceKey.substring(1) : resourceKey;
        if (RoleManager.INSTANCE.cache().contains(resource)) {
            return RoleManager.INSTANCE.cache().getItem(resource);
        } else {
            RoleManager.INSTANCE.cache().setItem(resource, resource);
            return resource;
        }
    }

    public class AclCacheManager extends LocalCacheManager<AclDTO> {
        protected AclCacheManager() {
            super("acls");
        }
    }
}
