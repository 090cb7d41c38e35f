/*
 * Plain mutable bean naming one application version and its module list; fields are read and
 * written unchecked.
 */
package com.inet.xportal.module.web.model;

import java.util.List;

/**
 * One released version of a cloud application and the module ids it deploys.
 */
public class CloudAppVersion {

	private String uuid;
	private String name;
	private String version;
	/**
	 * Starts null, not empty, and the getter hands out this same list, so callers must test for
	 * null and may change it in place.
	 */
	private List<String> module;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<String> getModule() {
		return module;
	}

	public void setModule(List<String> module) {
		this.module = module;
	}

}
