/*
 * Describes a registered channel by its UAID, channel id and endpoint token.
 */
package com.inet.xportal.protocol;

public interface Channel {

	public String getUAID();

	public String getChannelId();

	public String getEndpointToken();

}
