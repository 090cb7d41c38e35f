package com.inet.xportal.social.model;

/**
 * A "like" in the "activity-marked" store: usercode marked the activity or comment messageID.
 */
public class ActivityMark {

	private String uuid;

	private String messageID;

	private String usercode;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
}
