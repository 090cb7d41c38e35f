/*
 * Each accessor stores or returns its field as given, with no checks.
 */
package com.inet.xportal.social.model;

/**
 * Invitation waiting in the "standby-list" store: inviter asked usercode to join his list in
 * category; created is the time of the invitation.
 */
public class StandByList {

	private String uuid;

	/**
	 * inviter and usercode are independent fields, and nothing in this class stops them from
	 * holding the same value.
	 */
	private String inviter;

	private String fullname;

	private String company;

	private String category;

	private String usercode;

	private String username;

	/**
	 * created takes the current time in milliseconds at construction. setCreated replaces it;
	 * otherwise it holds the moment this object was made.
	 */
	private long created = System.currentTimeMillis();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}
}
