/*
 * A serializable user record for the user-profile backends, built through its no-argument
 * constructor and setters. It adds no logic: every field stays null until its setter is called,
 * and nothing here checks or converts a value.
 */
package com.inet.xportal.common.profile;

import java.io.Serializable;
import java.util.List;

/**
 * A user as listed by the user-profile backends (searches, address lookups), with the quota and
 * the (encrypted) ticket of the user's mailbox where the backend gives them.
 */
public class BaseUserDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String email;
	private String fname;
	private String mname;
	private String lname;
	private String fullname;
	private String title;
	private String phone;
	private String language;
	/**
	 * The setter stores the given list itself and the getter returns that same list, so changes
	 * made through either call show in this object. It stays null until set, unlike the group list
	 * in BaseUserModel, which starts empty.
	 */
	private List<String> group;
	/**
	 * Held as a plain string; this class neither parses it nor checks its format.
	 */
	private String emailQuota;
	private String secureTicket;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public List<String> getGroup() {
		return group;
	}

	public void setGroup(List<String> group) {
		this.group = group;
	}

	public String getEmailQuota() {
		return emailQuota;
	}

	public void setEmailQuota(String emailQuota) {
		this.emailQuota = emailQuota;
	}

	public String getSecureTicket() {
		return secureTicket;
	}

	public void setSecureTicket(String secureTicket) {
		this.secureTicket = secureTicket;
	}
}
