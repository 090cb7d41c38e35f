/*
 * Holds three status values, created, rejected and published; all are fixed at construction and
 * have no setters.
 */
package com.inet.xportal.cms.web.data;

public class ConfigDTO {
	
	private final String created;
	private final String rejected;
	private final String published;
	
	public ConfigDTO(String created, String rejected, String published) {
		this.created = created;
		this.rejected = rejected;
		this.published = published;
	}

	public String getCreated() {
		return created;
	}

	public String getRejected() {
		return rejected;
	}

	public String getPublished() {
		return published;
	}
	
}
