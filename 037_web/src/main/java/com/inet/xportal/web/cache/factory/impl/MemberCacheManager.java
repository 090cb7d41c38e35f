package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.LocalCacheManager;

/**
 * the cache manager for memebr timeout
 * 
 */
public class MemberCacheManager extends LocalCacheManager<String> {

    /**
     * constructor
     */
    public MemberCacheManager() {
        // Entries are stored in the local region named members-timeout.
        super("members-timeout", 60);

    } // constructor

} // class
