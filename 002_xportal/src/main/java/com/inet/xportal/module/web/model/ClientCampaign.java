/*
 * Plain mutable bean for one campaign record, with getters returning fields as stored and setters
 * replacing them without validation.
 */
package com.inet.xportal.module.web.model;

/**
 * Campaign of a client organization, stored in "cloudms-campaign-client".
 */
public class ClientCampaign {

	private String uuid;
	private String organId;
	private String code;
	private String name;
	private String program;
	/**
	 * A long that is 0 until set; the class does not compare it with the current time, so any
	 * expiry check happens in the callers.
	 */
	private long expired;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

}
