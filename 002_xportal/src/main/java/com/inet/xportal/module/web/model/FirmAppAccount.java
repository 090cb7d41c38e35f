/*
 * Plain mutable bean joining an organ id, an application name and a username; fields are strings
 * that start null and are stored as given, with no check that the combination is unique.
 */
package com.inet.xportal.module.web.model;

/**
 * Account of a firm member in one application.
 */
public class FirmAppAccount {

	private String uuid;
	private String organId;
	private String appname;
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

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
