/*
 * Mutable bean for one program: an organization id, code, name, category, website, an expiry time
 * and a list of application names.
 */
package com.inet.xportal.module.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Campaign program an organization runs, stored in "cloudms-campaign-program".
 */
public class ProgramCampaign {

	private String uuid;
	private String organId;
	private String code;
	private String name;
	private String category;
	private String website;
	/**
	 * Primitive long, so a program whose expiry was never set reads 0 here.
	 */
	private long expired;
	/**
	 * Starts as an empty ArrayList and is returned live by getApplications, so names can be added
	 * in place; nothing here stops the same name from being added twice.
	 */
	private List<String> applications = new ArrayList<>();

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public List<String> getApplications() {
		return applications;
	}

	public void setApplications(List<String> applications) {
		this.applications = applications;
	}

}
