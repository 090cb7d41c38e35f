/*
 * Four free strings with no validation and no defaults. A caller fills each field before passing
 * the object on, since any field left unset stays null.
 */
package com.inet.xportal.module.web.data;

/**
 * Restriction policy being checked with the principal, organization and firm prefix of the request.
 */
public class PolicyContext {

	private String policy;
	private String username;
	private String organId;
	private String firmPrefix;

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getFirmPrefix() {
		return firmPrefix;
	}

	public void setFirmPrefix(String firmPrefix) {
		this.firmPrefix = firmPrefix;
	}

}
