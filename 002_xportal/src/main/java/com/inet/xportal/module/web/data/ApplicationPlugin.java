/*
 * Plain holder of one deployed application, with its ids, names, version, status and deployment
 * moment. It has no behaviour beyond getters and setters and no equality of its own.
 */
package com.inet.xportal.module.web.data;

/**
 * Application deployed for a firm, as returned by the cloud-management REST API.
 */
public class ApplicationPlugin {

	private String uuid;
	private String name;
	private String appname;
	private String version;
	private String status;
	/**
	 * A primitive long, so a record with no deployment value reads as 0 rather than null.
	 */
	private long deployed;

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

	public long getDeployed() {
		return deployed;
	}

	public void setDeployed(long deployed) {
		this.deployed = deployed;
	}

}
