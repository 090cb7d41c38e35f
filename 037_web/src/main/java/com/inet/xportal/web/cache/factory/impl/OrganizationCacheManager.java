package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.OrganizationDTO;

/**
 * the local cache for site organizations
 * 
 */
public class OrganizationCacheManager extends LocalCacheManager<OrganizationDTO> {

    /**
     * constructor
     */
    public OrganizationCacheManager() {
        // Organizations are kept in the local region named organization-site.
        super("organization-site", 30);

    } // constructor

} // class
