package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.data.LinkPath;

/**
 * the local cache for redirect maps
 * 
 */
public class RedirectPageCacheManager extends LocalCacheManager<LinkPath> {

    /**
     * constructor
     */
    public RedirectPageCacheManager() {
        super("redirect-maps");

    } // constructor

    /**
     * register a redirect path under the given name
     * 
     * @param name the name to register
     * @param path the redirect path
     */
    public void register(String name, String path) {
        // Stores the path as a new LinkPath under the given name.
        setItem(name, new LinkPath(path));

    } // method

} // class
