/*
 * Plain bean of six strings, uuid, firmContext, application, group, role and description, each
 * read or replaced by its accessor with no validation; all start null.
 */
package com.inet.xportal.module.web.model;

/**
 * Role an application grants to a function group.
 */
public class RoleAppGroup {

	private String uuid;
	private String firmContext;
	private String application;
	/**
	 * group and role are separate free strings, so nothing here checks that the role belongs to
	 * the application or to the group.
	 */
	private String group;
	private String role;
	private String description;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirmContext() {
		return firmContext;
	}

	public void setFirmContext(String firmContext) {
		this.firmContext = firmContext;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
