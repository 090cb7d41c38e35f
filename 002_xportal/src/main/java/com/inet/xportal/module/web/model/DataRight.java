/*
 * Plain mutable bean for one right record; all seven fields are strings that start null and are
 * read and replaced without validation.
 */
package com.inet.xportal.module.web.model;

/**
 * Data right a firm owner grants a member or group inside one application.
 */
public class DataRight {

	private String uuid;
	private String firm;
	private String application;
	private String owner;
	private String member;
	private String group;
	/**
	 * It does not require member or group to be set, does not forbid setting both, and accepts any
	 * string as the right.
	 */
	private String right;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirm() {
		return firm;
	}

	public void setFirm(String firm) {
		this.firm = firm;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

}
