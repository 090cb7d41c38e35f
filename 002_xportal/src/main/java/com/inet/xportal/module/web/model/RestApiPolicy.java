/*
 * Mutable bean for one key record: organization, appname and username strings, the key pair, a
 * host address, an error text, int and long counters and a list of Integer values. Each accessor
 * reads or replaces one field without checks.
 */
package com.inet.xportal.module.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * REST API key of an organization for one application, with the daily counters checked by RestApiPolicyBO.
 */
public class RestApiPolicy {

	private String uuid;
	private String organId;
	private String appname;
	private String username;
	private String apikey;
	private String secretkey;
	private String hostAddress;
	private String error;
	/**
	 * exthread, exquota, period, request and quota are primitives, so each reads 0 until set and
	 * can never be null; exquota and quota are long, the others int.
	 */
	private int exthread;
	private long exquota;
	private int period;
	private int request;
	private long quota;
	/**
	 * Starts as an empty ArrayList of boxed Integer, and getThreads returns it live, so values can
	 * be added in place; because the list holds objects, null elements are also accepted.
	 */
	private List<Integer> threads = new ArrayList<>();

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

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getExthread() {
		return exthread;
	}

	public void setExthread(int exthread) {
		this.exthread = exthread;
	}

	public long getExquota() {
		return exquota;
	}

	public void setExquota(long exquota) {
		this.exquota = exquota;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getRequest() {
		return request;
	}

	public void setRequest(int request) {
		this.request = request;
	}

	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

	public List<Integer> getThreads() {
		return threads;
	}

	/**
	 * Keeps the given list itself, null included, with no copy.
	 */
	public void setThreads(List<Integer> threads) {
		this.threads = threads;
	}

}
