package com.inet.xportal.web.deployer.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler sync the packages resource to other system, Include the File system
 */
public class DefaultPackageHandler {

    /**
     * Both methods below do nothing in this class, so calling them has no effect unless a subclass
     * overrides them.
     */
    protected static final Logger LOG = LoggerFactory.getLogger(DefaultPackageHandler.class);

    /**
     * Copy module files to ready path for others who wants to read
     *
     * @param module
     *            the module name
     */
    public void packageCopy(final String module) {
    }

    /**
     * Remove the module data from the file server and clear cache data and
     * database
     *
     * @param module
     *            the module name
     */
    public void packageRemove(final String module) {
    }

}
