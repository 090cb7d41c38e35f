/*
 * Plain mutable bean linking an organ id, an application, an owner and a username; its five string
 * fields start null and are stored as given, with no check that owner and username differ or that
 * the pair is unique.
 */
package com.inet.xportal.module.web.model;

/**
 * User an owner oversees inside an application of an organization.
 */
public class FirmOversee {

	private String uuid;
	private String organId;
	private String application;
	private String owner;
	private String username;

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

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
