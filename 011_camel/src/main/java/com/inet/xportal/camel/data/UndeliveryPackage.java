/*
 * Holds a package's uuid, subject, creation time and sender; all fields are final and set once in
 * the constructor, with no setters, and the sender reference is stored exactly as passed.
 */
package com.inet.xportal.camel.data;

import com.inet.edxml.header.Organization;

public class UndeliveryPackage {
	private final String uuid;

	private final String subject;

	private final long created;

	private final Organization sender;

	public UndeliveryPackage(String uuid, String subject, long created, Organization sender) {
		super();
		this.uuid = uuid;
		this.subject = subject;
		this.created = created;
		this.sender = sender;
	}

	public String getUuid() {
		return uuid;
	}

	public String getSubject() {
		return subject;
	}

	public long getCreated() {
		return created;
	}

	public Organization getSender() {
		return sender;
	}

}
