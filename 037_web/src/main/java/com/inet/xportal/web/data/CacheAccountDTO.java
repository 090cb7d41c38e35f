/*
 * Holds a cached account's password characters, roles and optional permissions. A supplied
 * password is checked against the cached one.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;
import java.util.Arrays;

public class CacheAccountDTO implements Serializable {
	private static final long serialVersionUID = -6854084547068825497L;
	private final String roles;
	private final String permissions;
	private final char[] password;

	public CacheAccountDTO(char[] password, String roles) {
		// The two-argument form leaves permissions null.
		this(password, roles, null);
	}

	public CacheAccountDTO(char[] password, String roles, String permissions) {
		// The array reference is kept, so later changes to the caller's array change what
		// isMatched compares against.
		this.password = password;
		this.roles = roles;
		this.permissions = permissions;
	}

	public String getRoles() {
		return roles;
	}

	public String getPermissions() {
		return permissions;
	}

	/**
	 * Arrays.equals matches when both arrays are null, or when they have the same length and
	 * characters in order.
	 */
	public boolean isMatched(char[] _password) {
		return Arrays.equals(password, _password);
	}
}
