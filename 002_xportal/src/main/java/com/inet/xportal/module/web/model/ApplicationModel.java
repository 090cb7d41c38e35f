/*
 * Carries one application entry as a plain mutable bean whose getters return fields as stored and
 * whose setters replace them without validation.
 */
package com.inet.xportal.module.web.model;

/**
 * Cloud application entry as returned by the cloud-management REST API.
 */
public class ApplicationModel {

	private String uuid;
	private String name;
	private String appname;
	private String description;
	private String version;
	private String status;
	private String icon;
	/**
	 * Defaults to 0 when never set; as a float it keeps about seven significant digits, so a price
	 * like 1234567.89 would not be held exactly.
	 */
	private float price;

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

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

}
