/*
 * Declares the read side of a push message to be delivered: who sent it, for which application and
 * organization, the key/value payload, the send time, a time to live, and the sets of channel ids,
 * aliases, variants and device types it targets. The string constants are the field keys under
 * which these values are stored.
 */
package com.inet.xportal.protocol;

import java.util.Map;
import java.util.Set;

public interface AckMessage extends MessageType {

	/**
	 * The key for channel ids is "categories", unlike HelloMessage, which uses "channelIDs".
	 */
	public final static String CHANNEL_IDS_FIELD = "categories";

	public final static String DEVICE_TYPE = "deviceType";

	public final static String VARIANTS = "variants";

	public final static String ALIAS = "alias";

	public final static String TTL = "ttl";

	/**
	 * Same key text as MessageType.MESSSAGE_TYPE_FIELD.
	 */
	public final static String TYPE = "messageType";

	public final static String MESSAGE = "message";

	public final static String SENT = "sent";

	public final static String APPLICATION = "application";

	public final static String ORGANIZATION = "organization";

	public final static String SENDER = "sender";

	public String getApplication();

	public String getSender();

	public String getOrganization();

	public Map<String, String> getMessage();

	public long getSent();

	public Set<String> getChannelIds();

	public Set<String> getAlias();

	public Set<String> getVariants();

	public Set<String> getDeviceTypes();

	/**
	 * The APNs senders read this in seconds and treat -1 as unset.
	 */
	public long getTtl();
}
