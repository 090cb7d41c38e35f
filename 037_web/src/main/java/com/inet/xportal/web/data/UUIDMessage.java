/*
 * Serializable, immutable pair of a uuid and the site it belongs to.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class UUIDMessage implements Serializable {
	private static final long serialVersionUID = 3281277986949241986L;

	private final String site;
	private final String uuid;

	/**
	 * Argument order is uuid first, then site.
	 */
	public UUIDMessage(final String uuid, final String site) {
		this.uuid = uuid;
		this.site = site;
	}

	public String getUuid() {
		return uuid;
	}

	public String getSite() {
		return site;
	}

}
