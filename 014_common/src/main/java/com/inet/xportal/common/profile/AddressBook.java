package com.inet.xportal.common.profile;

import java.io.Serializable;

/**
 * An entry of a user's address book: the contact's address and name, and the account it refers to
 * ("Alias" when the address belongs to no account).
 */
public class AddressBook implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String contactAddress;
	private String fullname;
	private String refUUID;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getRefUUID() {
		return refUUID;
	}

	public void setRefUUID(String refUUID) {
		this.refUUID = refUUID;
	}
}
