package com.inet.xportal.web.interfaces;

/**
 * Invoke after function with real application startup.
 *
 */
public interface BeanAfterStartupInvoke {

    /**
     * call back function
     */
    public void afterStartup();
}
