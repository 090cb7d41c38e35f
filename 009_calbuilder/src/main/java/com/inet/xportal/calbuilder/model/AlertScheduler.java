package com.inet.xportal.calbuilder.model;

/**
 * Alert queue entry of a company: when (epoch millis) its next schedule alert is due.
 */
public class AlertScheduler {

	private String uuid;
	private String organId;
	private long nextAlert;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public long getNextAlert() {
		return nextAlert;
	}

	public void setNextAlert(long nextAlert) {
		this.nextAlert = nextAlert;
	}

}
