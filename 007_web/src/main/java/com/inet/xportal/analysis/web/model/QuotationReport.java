/*
 * A plain bean that holds a UUID, web context, user code and size, with getters and setters and no
 * logic; size starts at 0 while the strings start null.
 */
package com.inet.xportal.analysis.web.model;

public class QuotationReport {

	private String uuid;

	private String webContext;

	private String usercode;

	private long size = 0;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getWebContext() {
		return webContext;
	}

	public void setWebContext(String webContext) {
		this.webContext = webContext;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
