/*
 * Serialisable event bean that names a page by uuid, the site it belongs to, its name and its
 * module. All four fields start null and each has a getter and a setter. No field records which
 * kind of change took place.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

/**
 * A page of a site (uuid, name, module) was created, changed or removed.
 */
public class PageUpdateMessage implements EventMessage {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String site;
	private String name;
	private String module;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
}
