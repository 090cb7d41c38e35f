/*
 * Plain mutable bean holding four strings: a uuid, a firm context, a cloud domain and a pattern.
 * Each has a getter and a setter that checks nothing, so any field stays null until it is set.
 */
package com.inet.xportal.cloud.model;

public class OAuthSecure {
	private String uuid;
	private String firmContext;
	private String cloudDomain;
	private String pattern;
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirmContext() {
		return firmContext;
	}

	public void setFirmContext(String firmContext) {
		this.firmContext = firmContext;
	}

	public String getCloudDomain() {
		return cloudDomain;
	}

	public void setCloudDomain(String cloudDomain) {
		this.cloudDomain = cloudDomain;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
