package com.inet.xportal.core;

import com.inet.xportal.exception.DeployException;

/**
 * Define a common interface for those objects who are aware of lifecycle.
 */
public interface LifecycleAware {
    /**
     * This method will be activated when application is initialized.
     * 
     * @throws DeployException
     *             This exception will be thrown if there is something wrong.
     */
    public void initialize() throws DeployException;

    /**
     * This method will be activated when application is finalized.
     * 
     * @throws DeployException
     *             This exception will be thrown if there is something wrong.
     */
    public void finialize() throws DeployException;
}
