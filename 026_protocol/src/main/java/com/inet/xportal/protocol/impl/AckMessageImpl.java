/*
 * The push message model passed to the push services, also read and written as JSON by Jackson.
 * Constructors fill the sender fields and copy the payload values into strings. copy clones a
 * message for a subset of aliases. The setters swap null collections for empty ones, so the
 * collections stay non-null after deserialisation too. channelIds and deviceTypes are written
 * under the interface's field names and also accept their Java names on input.
 */
package com.inet.xportal.protocol.impl;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.inet.xportal.protocol.AckMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push message: payload, sender and the sets it is addressed to. The collections are never
 * null, so callers add to them directly; unknown JSON keys are ignored when it is read back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AckMessageImpl implements AckMessage {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as ACK unless a caller or the JSON sets another type.
	 */
	private Type messageType = Type.ACK;
	private String uuid;
	private String application;
	private String sender;
	private String organization;
	/**
	 * Initialised empty, so the no-argument constructor used by Jackson still yields non-null
	 * collections.
	 */
	private Map<String, String> message = new HashMap<>();
	/**
	 * sent and ttl are primitive longs and read 0 until set; their unit is not fixed here.
	 */
	private long sent;
	private long ttl;
	private Set<String> channelIds = new HashSet<>();
	private Set<String> alias = new HashSet<>();
	private Set<String> variants = new HashSet<>();
	private Set<String> deviceTypes = new HashSet<>();

	public AckMessageImpl() {
	}

	public AckMessageImpl(String application, String sender, String organization) {
		this.application = application;
		this.sender = sender;
		this.organization = organization;
	}

	public AckMessageImpl(String application, String sender, String organization, Map<String, ?> message,
			long sent) {
		// Delegates to the full constructor with a null uuid.
		this(null, application, sender, organization, message, sent);
	}

	public AckMessageImpl(String uuid, String application, String sender, String organization,
			Map<String, ?> message, long sent) {
		// Chains to set the three names first; the collections already exist from their
		// initialisers.
		this(application, sender, organization);
		this.uuid = uuid;
		this.sent = sent;
		if (message != null) {
			for (Map.Entry<String, ?> entry : message.entrySet()) {
				// Each value is stored through toString, so an Integer 5 becomes "5" and a null
				// value stays a null entry. The map passed in is only read and never kept.
				this.message.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
	}

	/**
	 * The same message addressed to the given aliases only.
	 */
	public AckMessageImpl copy(List<String> aliases) {
		// Reuses the full constructor, so the payload is copied into a new map rather than shared
		// with this message.
		AckMessageImpl copy = new AckMessageImpl(uuid, application, sender, organization, message, sent);
		copy.messageType = messageType;
		copy.ttl = ttl;
		// The sets are copied into the copy's own sets, so later edits to either message do not
		// reach the other.
		copy.channelIds.addAll(channelIds);
		copy.variants.addAll(variants);
		copy.deviceTypes.addAll(deviceTypes);
		// alias starts empty in the copy and receives only the given list, not this message's
		// aliases. A null list leaves it empty.
		if (aliases != null) {
			copy.alias.addAll(aliases);
		}
		return copy;
	}

	@Override
	public Type getMessageType() {
		return messageType;
	}

	public void setMessageType(Type messageType) {
		this.messageType = messageType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	@Override
	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	@Override
	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	@Override
	public Map<String, String> getMessage() {
		return message;
	}

	public void setMessage(Map<String, String> message) {
		// A null map becomes an empty map; a non-null map is kept by reference, not copied.
		this.message = message == null ? new HashMap<String, String>() : message;
	}

	@Override
	public long getSent() {
		return sent;
	}

	public void setSent(long sent) {
		this.sent = sent;
	}

	@Override
	public long getTtl() {
		return ttl;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}

	@Override
	@JsonProperty(CHANNEL_IDS_FIELD)
	public Set<String> getChannelIds() {
		return channelIds;
	}

	@JsonProperty(CHANNEL_IDS_FIELD)
	@JsonAlias("channelIds")
	public void setChannelIds(Set<String> channelIds) {
		this.channelIds = channelIds == null ? new HashSet<String>() : channelIds;
	}

	@Override
	public Set<String> getAlias() {
		return alias;
	}

	public void setAlias(Set<String> alias) {
		this.alias = alias == null ? new HashSet<String>() : alias;
	}

	@Override
	public Set<String> getVariants() {
		return variants;
	}

	public void setVariants(Set<String> variants) {
		this.variants = variants == null ? new HashSet<String>() : variants;
	}

	@Override
	@JsonProperty(DEVICE_TYPE)
	public Set<String> getDeviceTypes() {
		return deviceTypes;
	}

	@JsonProperty(DEVICE_TYPE)
	@JsonAlias("deviceTypes")
	public void setDeviceTypes(Set<String> deviceTypes) {
		this.deviceTypes = deviceTypes == null ? new HashSet<String>() : deviceTypes;
	}

	@Override
	public String toString() {
		// Shows uuid, application, sender, aliases and payload, but not the type, times or the
		// other sets.
		return "AckMessageImpl[uuid=" + uuid + ", application=" + application + ", sender=" + sender
				+ ", alias=" + alias + ", message=" + message + "]";
	}
}
