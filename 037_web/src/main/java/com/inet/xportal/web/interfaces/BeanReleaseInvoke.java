package com.inet.xportal.web.interfaces;

/**
 * Bean that releases its resources on demand.
 */
public interface BeanReleaseInvoke {

    /**
     * release the resources, clear dataset, 
     * shutdown connection..
     */
    public void release();
}
