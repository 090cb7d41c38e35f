/*
 * Plain mutable bean of four strings, uuid, organId, appname and code, each read or replaced by
 * its accessor with no validation, so null or any other value is stored as given.
 */
package com.inet.xportal.module.web.model;

/**
 * Notification template enabled for an application of an organization.
 */
public class NotifyDefRule {

	private String uuid;
	private String organId;
	private String appname;
	private String code;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
