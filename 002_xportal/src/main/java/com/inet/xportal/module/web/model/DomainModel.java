/*
 * Plain mutable bean of two strings, an id and a domain name, read and written without validation.
 */
package com.inet.xportal.module.web.model;

/**
 * Cloud domain served by this platform.
 */
public class DomainModel {

	private String uuid;
	private String cloudDomain;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCloudDomain() {
		return cloudDomain;
	}

	public void setCloudDomain(String cloudDomain) {
		this.cloudDomain = cloudDomain;
	}

}
