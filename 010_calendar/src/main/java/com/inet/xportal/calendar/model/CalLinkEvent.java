/*
 * Mutable bean whose getters and setters store and return each value as given, with no checks, so
 * unset references stay null and the two times stay 0 until set.
 */
package com.inet.xportal.calendar.model;

import org.bson.types.ObjectId;

/**
 * Registration of a user on a published community event, with the event's start and until.
 */
public class CalLinkEvent {

	private String uuid;
	private String username;
	/**
	 * Holds the event's BSON ObjectId, not the event itself.
	 */
	private ObjectId event;
	private long lstart;
	private long until;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ObjectId getEvent() {
		return event;
	}

	public void setEvent(ObjectId event) {
		this.event = event;
	}

	public long getLstart() {
		return lstart;
	}

	public void setLstart(long lstart) {
		this.lstart = lstart;
	}

	public long getUntil() {
		return until;
	}

	public void setUntil(long until) {
		this.until = until;
	}
}
