/*
 * Plain mutable bean of two strings, a record id and an organ id, read and written without checks.
 */
package com.inet.xportal.module.web.model;

/**
 * Organ id released for reuse.
 */
public class FirmDurtyTable {

	private String uuid;
	private String organId;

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

}
