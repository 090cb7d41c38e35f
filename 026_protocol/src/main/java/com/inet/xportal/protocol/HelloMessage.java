/*
 * Declares the opening handshake message with a UAID and the channel ids the client already holds.
 */
package com.inet.xportal.protocol;

import java.util.Set;

public interface HelloMessage extends MessageType {

	public static final String CHANNEL_IDS_FIELD = "channelIDs";

	public static final String UAID_FIELD = "uaid";

	public String getUAID();

	public Set<String> getChannelIds();

}
