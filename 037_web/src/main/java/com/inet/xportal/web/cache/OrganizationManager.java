package com.inet.xportal.web.cache;

import com.inet.xportal.web.cache.factory.impl.OrganizationCacheManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.data.OrganizationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.util.SecurityUtil;

import org.apache.shiro.util.StringUtils;

/**
 * organization management is singleton style. the organization context will load organization data like organization id
 * and account domain through the service context and keep it in cache.
 *
 */
public enum OrganizationManager {
    /**
     * SINGLETON STYLE.
     */
    INSTANCE;

    private final OrganizationCacheManager instance = new OrganizationCacheManager();

    public OrganizationCacheManager organization() {
        return this.instance;
    }

    /**
     * public method for all pages can equivalent call organization function. It will base on organization key
     * (organization prefix). and get organization object saved into caches.
     */
    public OrganizationDTO getOrganItem(String orgKey) {
        // A local context key is replaced by the current web context before lookup, so both share
        // one cache entry.
        if (WebContext.INSTANCE.cache().localContext(orgKey)) {
            orgKey = WebContext.INSTANCE.cache().getWebContext();
        }
        if (organization().contains(orgKey)) {
            return organization().getItem(orgKey);
        }

        // On a cache miss the service context is asked. A null answer becomes an empty
        // OrganizationDTO, so this method never returns null.
        OrganizationDTO organ = ConfigureLoader.INSTANCE.ini().getServiceContext().organization(orgKey, null);
        if (organ == null) {
            organ = new OrganizationDTO();
            // An empty placeholder is not cached for a local context key, so the next call asks
            // the service again.
            if (!WebContext.INSTANCE.cache().localContext(orgKey)) {
                organization().setItem(orgKey, organ);
            }
        } else {
            organization().setItem(orgKey, organ);
        }
        return organ;
    }

    /**
     * @param organ organization key (organization prefix). you can load organization data from cache.
     * @return true if organ is restricted with member restriction and the current user is not authorized for it.
     */
    public boolean communityRestricted(String organ) {
        // Only member-restricted organizations are checked against the current user's firm
        // authorization. Other organizations are never restricted.
        if (memberRestricted(organ)) {
            return !SecurityUtil.firmAuthorized(organ);
        }
        return false;
    }

    public boolean memberRestricted(String organ) {
        OrganizationDTO org = getOrganItem(organ);
        return org != null && org.isMemberRestricted();

    }

    /**
     * Organization id of the current web context.
     */
    public String getOrganId() {
        return getOrganId(WebContext.INSTANCE.cache().getWebContext());
    }

    public String getOrganId(String organ) {
        OrganizationDTO org = getOrganItem(organ);
        if (org != null) {
            return org.getOrganId();
        }
        return "";
    }

    public String getAccountDomain(String organ) {
        OrganizationDTO org = getOrganItem(organ);
        if (org != null) {
            return org.getAccountDomain();
        }
        return "";
    }

    /**
     * Only organizations already in the cache are searched, so one that has not been loaded is not
     * found. Entries with an empty organ id never match.
     */
    public OrganizationDTO findByOrgId(String organId) {
        if (organization().cacheSize() > 0) {
            for (String key : organization().getKeys()) {
                OrganizationDTO org = organization().getItem(key);
                if (org != null && StringUtils.hasLength(org.getOrganId()) && org.getOrganId().equals(organId)) {
                    return org;
                }
            }
        }
        return null;
    }
}
