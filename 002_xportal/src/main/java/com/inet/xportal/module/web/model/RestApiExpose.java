/*
 * Mutable bean for one exposed API: the owning appname, code, uri, description, a float price, an
 * int thread count and a long quota, each read or replaced by its accessor with no checks.
 */
package com.inet.xportal.module.web.model;

/**
 * REST API an application exposes, with its price and limits.
 */
public class RestApiExpose {

	private String uuid;
	private String appname;
	private String code;
	private String uri;
	private String description;
	/**
	 * price, thread and quota are primitives with no defaults, so all read 0 until set, and a
	 * stored 0 cannot be told apart from an unset value.
	 */
	private float price;
	private int thread;
	private long quota;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getThread() {
		return thread;
	}

	public void setThread(int thread) {
		this.thread = thread;
	}

	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

}
