/*
 * Mutable bean for one database partition: an identifier, a factory, an address, a JSONObject of
 * settings and a list of firm identifiers.
 */
package com.inet.xportal.cloud.model;

import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * Database server of a partition factory and the firm contexts stored on it.
 */
public class CloudDBPartition {

	private String uuid;
	private String factory;
	private String address;
	private JSONObject configure;
	/**
	 * Starts as an empty ArrayList, and getFirms returns that same list, so adding to it changes
	 * this object. setFirms(null) makes getFirms return null.
	 */
	private List<String> firms = new ArrayList<>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public JSONObject getConfigure() {
		return configure;
	}

	public void setConfigure(JSONObject configure) {
		this.configure = configure;
	}

	public List<String> getFirms() {
		return firms;
	}

	public void setFirms(List<String> firms) {
		this.firms = firms;
	}

}
