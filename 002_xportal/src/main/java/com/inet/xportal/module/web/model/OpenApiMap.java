/*
 * Plain bean tying an organization id to a path and name, with an enabled flag.
 */
package com.inet.xportal.module.web.model;

/**
 * Open API path published by an organization.
 */
public class OpenApiMap {

	private String uuid;
	private String organId;
	private String path;
	private String name;
	/**
	 * Has no initial value, so a new mapping starts disabled (false) until setEnabled(true) is
	 * called.
	 */
	private boolean enabled;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
