package com.inet.xportal.web.interfaces;

/**
 * Marker for services or classes initiated for the deploy environment.
 *
 */
public interface DeployInitiation {
}
