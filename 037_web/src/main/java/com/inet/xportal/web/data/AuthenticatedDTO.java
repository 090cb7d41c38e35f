/*
 * Carries the result of a successful login: firm context, cloud domain, user name, full name and
 * extra attributes. Getters only read it.
 */
package com.inet.xportal.web.data;

import java.util.Map;

public class AuthenticatedDTO {
	private final String firmContext;
	private final String cloudDomain;
	private final String username;
	private final String fullname;
	private final Map<String, Object> attributes;

	public AuthenticatedDTO(String contextid, String cloudDomain, String username, String fullname, Map<String, Object> attributes) {
		super();
		// The constructor argument contextid is what getFirmContext later returns.
		this.firmContext = contextid;
		this.cloudDomain = cloudDomain;
		this.username = username;
		this.fullname = fullname;
		// The caller's map reference is kept as is, so changes the caller makes later show through
		// getAttributes.
		this.attributes = attributes;
	}

	public String getFirmContext() {
		return firmContext;
	}

	public String getCloudDomain() {
		return cloudDomain;
	}

	public String getUsername() {
		return username;
	}

	public String getFullname() {
		return fullname;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
