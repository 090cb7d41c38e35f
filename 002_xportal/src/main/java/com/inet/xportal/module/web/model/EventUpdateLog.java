/*
 * Plain mutable bean for one update event; each field is read and replaced without checks.
 */
package com.inet.xportal.module.web.model;

/**
 * Log entry of one content update event.
 */
public class EventUpdateLog {

	private String uuid;
	private String contentID;
	private String model;
	private String service;
	private String username;
	/**
	 * Initialized from System.currentTimeMillis() when the object is created, so a fresh entry
	 * carries its creation time in milliseconds since the epoch until setTime overwrites it.
	 */
	private long time = System.currentTimeMillis();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
