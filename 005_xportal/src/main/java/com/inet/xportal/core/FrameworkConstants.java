package com.inet.xportal.core;

/**
 * Static constants that define general values within the framework.
 */
public interface FrameworkConstants {
    /**
     * Listener for MBean service hook.
     */
    String LISTENER_MBEAN_SERVICE = "inet:service=DeploymentListener";
}
