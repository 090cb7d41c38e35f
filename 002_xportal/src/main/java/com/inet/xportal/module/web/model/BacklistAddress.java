/*
 * Plain mutable bean for one blocked entry; getters return fields as stored and setters replace
 * them unchecked.
 */
package com.inet.xportal.module.web.model;

/**
 * Blocked address; the usercode holds the remote address.
 */
public class BacklistAddress {

	private String uuid;
	private String usercode;
	/**
	 * Stays 0 until set; no timestamp is filled in automatically, unlike EventUpdateLog.
	 */
	private long created;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

}
