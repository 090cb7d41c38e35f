/*
 * Serialisable event bean for one notification: the site, activity and application it concerns,
 * who sent it, its text and who receives it. Every field has a getter and a setter except members,
 * which is created empty and filled through its getter, so it is never null on a new message.
 */
package com.inet.xportal.web.message;

import com.inet.xportal.web.event.EventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A web notification of an activity to its members (none: the activity's notifications are
 * removed), with the links and parameters it carries.
 */
public class NotifyMessage implements EventMessage {
	private static final long serialVersionUID = 1L;

	private String siteID;
	private String activityID;
	private String application;
	private String sender;
	private String fullname;
	private String message;
	/**
	 * No setter: callers add recipients to the list this getter returns. Leaving the list empty
	 * gives the removal case.
	 */
	private List<String> members = new ArrayList<>();
	/**
	 * Unlike members, urls and params start null and stay null until a map is set, so readers must
	 * check before iterating over them.
	 */
	private Map<String, String> urls;
	private Map<String, String> params;

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public String getActivityID() {
		return activityID;
	}

	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getMembers() {
		return members;
	}

	public Map<String, String> getUrls() {
		return urls;
	}

	public void setUrls(Map<String, String> urls) {
		this.urls = urls;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
