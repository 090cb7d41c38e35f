/*
 * Carries one data-change log record as a mutable bean sent as an EventMessage. Each field is set
 * on its own through its setter, and nothing is checked or derived.
 */
package com.inet.xportal.web.model;

import com.inet.xportal.web.event.EventMessage;

import net.sf.json.JSONObject;

/**
 * A log record of an operation on the data: who (usercode, username), when (modified, epoch
 * milliseconds), on which table and record, the action, and the logged fields as detail.
 */
public class RecordLogModel implements EventMessage {
	private static final long serialVersionUID = 1L;

	private String application;
	private String usercode;
	private String username;
	/**
	 * A primitive, so a record whose time was never set reads 0, not null.
	 */
	private long modified;
	private String tablename;
	private String action;
	private String record;
	/**
	 * Held by reference: getDetail returns this same object, so a caller that changes it changes
	 * the record as well.
	 */
	private JSONObject detail;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public JSONObject getDetail() {
		return detail;
	}

	public void setDetail(JSONObject detail) {
		this.detail = detail;
	}
}
