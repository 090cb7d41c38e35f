package com.inet.xportal.module.web;

/**
 * Interface fields are implicitly public, static and final.
 */
public interface ClientConstant {

	/**
	 * Empty zone instance.
	 */
	String ZONE_ENPTY = "ALL";
	
	/**
	 * Latests Collaboration module version.
	 */
	String COLLABORATION_VERSION = "10.0";
}
