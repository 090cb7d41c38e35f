/*
 * Plain row for one conference group member: user code, display name and role as free strings.
 * There are no checks and no equality beyond object identity.
 */
package com.inet.xportal.module.web.data;

/**
 * Member of a conference group.
 */
public class GroupMember {

	private String usercode;
	private String fullname;
	private String role;

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
