package com.inet.xportal.document.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One signature field of a PDF: its name, contact, location, reason, signing time (epoch
 * milliseconds) and the certificates found in it.
 */
public class SignatureDTO {
	private String name;
	private String contact;
	private String location;
	private String reason;
	private long signTime;
	private List<SignatureItem> signs = new ArrayList<SignatureItem>();

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(final String contact) {
		this.contact = contact;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(final String reason) {
		this.reason = reason;
	}

	public long getSignTime() {
		return signTime;
	}

	public void setSignTime(final long signTime) {
		this.signTime = signTime;
	}

	public List<SignatureItem> getSigns() {
		return signs;
	}
}
