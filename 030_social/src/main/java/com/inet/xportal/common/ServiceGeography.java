package com.inet.xportal.common;

/**
 * Implemented by an application that can place its contexts on a map; the social service
 * "social/geographycontext" asks every implementation found by the scanner.
 */
public interface ServiceGeography {

	/**
	 * The coordinates of the given application context on the site, or null / an empty array when
	 * this implementation does not know it.
	 */
	public double[] geography(String siteID, String application, String contextID);
}
