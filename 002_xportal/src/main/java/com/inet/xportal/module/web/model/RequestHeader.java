package com.inet.xportal.module.web.model;

/**
 * Host address and agent a user token was issued to; timer is the expiry time in milliseconds.
 */
public class RequestHeader {

	private String uuid;
	private String username;
	private String hostAddress;
	private String hostAgent;
	private long timer;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getHostAgent() {
		return hostAgent;
	}

	public void setHostAgent(String hostAgent) {
		this.hostAgent = hostAgent;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

}
