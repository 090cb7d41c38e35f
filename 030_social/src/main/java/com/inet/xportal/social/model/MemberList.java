package com.inet.xportal.social.model;

import com.inet.xportal.social.data.PolicyType;

/**
 * Entry of the "member-list" store: usercode is a member of ownercode's list in a category; frcode is
 * built from owner and category (SocialUtil.ownercodeBuilder). Policy FRIEND unless set otherwise.
 */
public class MemberList {

	private String uuid;

	private String ownercode;

	private String usercode;

	private String fullname;

	private String category;

	private String frcode;

	private String policy = PolicyType.FRIEND.name();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOwnercode() {
		return ownercode;
	}

	public void setOwnercode(String ownercode) {
		this.ownercode = ownercode;
	}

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getFrcode() {
		return frcode;
	}

	public void setFrcode(String frcode) {
		this.frcode = frcode;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}
}
