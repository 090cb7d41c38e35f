/*
 * Bean pairing a firm code, method and name with a net.sf.json JSONObject config. The config
 * starts null, and getConfig returns the stored object itself, so changes made to it are seen by
 * every holder of that reference.
 */
package com.inet.xportal.module.web.model;

import net.sf.json.JSONObject;

/**
 * Payment method a firm accepts.
 */
public class PaymentMethod {

	private String uuid;
	private String firmCode;
	private String method;
	private String name;
	private JSONObject config;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirmCode() {
		return firmCode;
	}

	public void setFirmCode(String firmCode) {
		this.firmCode = firmCode;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getConfig() {
		return config;
	}

	public void setConfig(JSONObject config) {
		this.config = config;
	}

}
