package com.inet.xportal.web.message;

import java.io.Serializable;

/**
 * Cluster message telling the nodes that the organization with this URI prefix changed.
 */
public class OrganizationMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String prefix;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
