/*
 * Declares a location message that carries the sender and a latitude and longitude, with their
 * field keys.
 */
package com.inet.xportal.protocol;

public interface GeoMessage extends MessageType {

	public static final String LONGITUDE = "longitude";

	public static final String LATITUDE = "latitude";

	public final static String SENDER = "sender";

	public String getSender();

	public double getLatitude();

	public double getLongitude();
}
