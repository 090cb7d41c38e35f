/*
 * Carries a topic and message text together with a creation timestamp.
 */
package com.inet.xportal.module.web.model;

/**
 * Message kept for the Kafka bridge; old entries are removed by time.
 */
public class KafkaMessage {

	private String uuid;
	private String topic;
	private String message;
	/**
	 * Stamped with System.currentTimeMillis() when the object is constructed, so each message has
	 * an epoch-millisecond time without any setter call; setTime overwrites it with the value
	 * given.
	 */
	private long time = System.currentTimeMillis();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
