/*
 * Keeps the fields of a note. Except for created, every field is unset until its setter runs, and
 * the accessors pass values through unchanged.
 */
package com.inet.xportal.social.model;

/**
 * Note of a user in an organization, in the "personal-notes" store.
 */
public class PersonalNote {

	private String uuid;

	private String organId;

	private String usercode;

	private String category;

	private String title;

	private String content;

	private String status;

	/**
	 * created is stamped with the current time in milliseconds when the object is constructed. An
	 * instance on which setCreated is never called therefore carries the moment it was built, not
	 * some earlier time.
	 */
	private long created = System.currentTimeMillis();

	/**
	 * modified starts at 0, not at created, so a note whose setModified was never called reads as
	 * modified at 0.
	 */
	private long modified;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}
}
