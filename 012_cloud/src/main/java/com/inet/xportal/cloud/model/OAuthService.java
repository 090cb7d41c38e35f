/*
 * Plain mutable bean for an OAuth service entry: a uuid, a host address, a URL pattern, an expiry
 * value and log error text. The setters store values without checks, so the strings stay null
 * until set.
 */
package com.inet.xportal.cloud.model;

public class OAuthService {
	private String uuid;
	private String hostAddress;
	private String urlPattern;
	/**
	 * Starts at zero until setExpired is called; this class enforces no unit or range for it.
	 */
	private long expired = 0l;
	private String logerror;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public void setUrlPattern(String urlPattern) {
		this.urlPattern = urlPattern;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public String getLogerror() {
		return logerror;
	}

	public void setLogerror(String logerror) {
		this.logerror = logerror;
	}

}
