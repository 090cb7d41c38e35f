/*
 * Mutable bean for one stored message: sender, type, activity, encoded body, send time, a read
 * flag and a receiver list, each read or replaced by its accessor with no checks.
 */
package com.inet.xportal.module.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Message kept for receivers that were offline; base64 holds the encoded message.
 */
public class MessageOffline {

	private String uuid;
	private String activity;
	private String sender;
	private String type;
	private String base64;
	/**
	 * Primitive long with no default, so a message whose send time was never set reads 0.
	 */
	private long sent;
	/**
	 * Starts true, so each new message counts as unread until setUnread(false) is called.
	 */
	private boolean unread = true;
	/**
	 * Starts empty and is returned live by getReceivers, so receivers can be appended in place
	 * without calling setReceivers.
	 */
	private List<String> receivers = new ArrayList<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBase64() {
		return base64;
	}

	public void setBase64(String base64) {
		this.base64 = base64;
	}

	public long getSent() {
		return sent;
	}

	public void setSent(long sent) {
		this.sent = sent;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public List<String> getReceivers() {
		return receivers;
	}

	public void setReceivers(List<String> receivers) {
		this.receivers = receivers;
	}

}
