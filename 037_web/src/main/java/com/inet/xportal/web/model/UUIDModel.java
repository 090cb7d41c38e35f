package com.inet.xportal.web.model;

/**
 * The request model of the services that take one object by its "id" parameter.
 */
public class UUIDModel {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
