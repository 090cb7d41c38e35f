/*
 * Holds author details, message text, a posting time, a publish flag and two lists. copy moves
 * content from another instance into this one. The list getters return the stored lists
 * themselves, so changes made through them alter this object.
 */
package com.inet.xportal.social.data;

import com.inet.xportal.nosql.web.data.FileDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Common content of activities and comments: author, text, attachments and visibility policies.
 */
public class SocialBase {

	private String uuid;

	private String creator;

	private String fullname;

	private String avataUrl;

	private String message;

	/** "#" followed by the share code; see SocialUtil.socialAlias */
	private String alias;

	/**
	 * posted is 0 until it is set or copied, and copy carries the source's value over unchanged.
	 */
	private long posted;

	/**
	 * published starts false, and copy does not transfer it, so after a copy this object keeps its
	 * own flag.
	 */
	private boolean published = false;

	/**
	 * Both lists start empty rather than null. copy builds new lists from the source's lists, so
	 * it needs those to be non-null: new ArrayList of a null collection throws
	 * NullPointerException.
	 */
	private List<FileDTO> attachments = new ArrayList<>();

	private List<PolicyConstraint> policies = new ArrayList<>();

	/**
	 * Copies the content of the source (not its uuid or alias); the lists are copied, not shared.
	 */
	public void copy(SocialBase source) {
		// A null source leaves every field of this object as it was instead of throwing.
		if (source != null) {
			this.creator = source.getCreator();
			this.fullname = source.getFullname();
			this.avataUrl = source.getAvataUrl();
			this.message = source.getMessage();
			this.posted = source.getPosted();
			// The new lists are separate from the source's lists, but they hold the same element
			// objects. Changing a FileDTO or PolicyConstraint through one object is therefore
			// visible through the other.
			this.attachments = new ArrayList<>(source.getAttachments());
			this.policies = new ArrayList<>(source.getPolicies());
		}
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getAvataUrl() {
		return avataUrl;
	}

	public void setAvataUrl(String avataUrl) {
		this.avataUrl = avataUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public long getPosted() {
		return posted;
	}

	public void setPosted(long posted) {
		this.posted = posted;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public List<FileDTO> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<FileDTO> attachments) {
		this.attachments = attachments;
	}

	public List<PolicyConstraint> getPolicies() {
		return policies;
	}

	public void setPolicies(List<PolicyConstraint> policies) {
		this.policies = policies;
	}
}
