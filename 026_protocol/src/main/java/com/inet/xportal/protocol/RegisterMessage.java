package com.inet.xportal.protocol;

/**
 * Message register channel for pushEndpoint.
 */
public interface RegisterMessage extends MessageType {

	/**
	 * Key for the single channel ID of a register request, singular unlike hello's set.
	 */
	public final static String CHANNEL_ID_FIELD = "channelID";

	public String getChannelId();

}
