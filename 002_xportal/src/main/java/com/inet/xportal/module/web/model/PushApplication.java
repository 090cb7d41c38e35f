/*
 * Plain bean of five strings, each read or replaced by its accessor with no checks; all start
 * null.
 */
package com.inet.xportal.module.web.model;

/**
 * Push application and its credentials.
 */
public class PushApplication {

	private String uuid;
	private String name;
	/**
	 * pushApplicationID is held apart from uuid, and nothing here ties the two values together.
	 */
	private String pushApplicationID;
	private String masterSecret;
	private String description;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPushApplicationID() {
		return pushApplicationID;
	}

	public void setPushApplicationID(String pushApplicationID) {
		this.pushApplicationID = pushApplicationID;
	}

	public String getMasterSecret() {
		return masterSecret;
	}

	public void setMasterSecret(String masterSecret) {
		this.masterSecret = masterSecret;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
