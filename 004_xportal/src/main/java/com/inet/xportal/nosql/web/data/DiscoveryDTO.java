/*
 * Extends ExposeMethod with a domain string and a firm context string, both plain mutable fields
 * that start null.
 */
package com.inet.xportal.nosql.web.data;

import com.inet.xportal.web.data.ExposeMethod;

/**
 * Represents the domain and firm object which should be discovered.
 */
public class DiscoveryDTO extends ExposeMethod {

	private static final long serialVersionUID = 4274594617740632176L;

	private String domain;

	private String firmContext;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getFirmContext() {
		return firmContext;
	}

	public void setFirmContext(String firmContext) {
		this.firmContext = firmContext;
	}

}
