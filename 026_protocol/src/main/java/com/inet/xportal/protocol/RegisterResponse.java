/*
 * Extends the register message with the reply status and the push endpoint given to the channel.
 */
package com.inet.xportal.protocol;

public interface RegisterResponse extends RegisterMessage {

	public final static String STATUS_FIELD = "status";

	public final static String PUSH_ENDPOINT__FIELD = "pushEndpoint";

	public Status getStatus();

	public String getPushEndpoint();
}
