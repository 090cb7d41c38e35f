/*
 * Plain mutable bean linking a data center name and url to an organ id; fields are stored as given
 * with no check that the url is well formed.
 */
package com.inet.xportal.module.web.model;

/**
 * Data center registered for an organization.
 */
public class DataCenterModel {

	private String uuid;
	private String organId;
	private String name;
	private String url;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
