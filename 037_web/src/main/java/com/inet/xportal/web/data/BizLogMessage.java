/*
 * Pairs an application name with a JSON payload so one business log entry can be passed along as a
 * serializable unit.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class BizLogMessage implements Serializable {
	private static final long serialVersionUID = -1285620472884160389L;
	private final String application;
	private final JSONObject json;

	public BizLogMessage(String application, JSONObject json) {
		this.application = application;
		this.json = json;
	}

	public String getApplication() {
		return application;
	}

	public JSONObject getJson() {
		return json;
	}
}
