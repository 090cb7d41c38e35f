package com.inet.xportal.web.cache.factory.impl;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.struts.StrutsActionDTO;

/**
 * the cache manager for struts actions
 * 
 */
public class StrutsActionCacheManager extends LocalCacheManager<StrutsActionDTO> {

    /**
     * constructor
     */
    public StrutsActionCacheManager() {
        // Struts action definitions live in the local region named struts-actions.
        super("struts-actions");

    } // constructor

} // class
