/*
 * Four string fields with getters and setters only. No field is checked, so any value the client
 * leaves out stays null.
 */
package com.inet.xportal.module.web.data;

/**
 * Device registration posted by a mobile client.
 */
public class RegisterDTO {

	private String deviceToken;
	private String deviceType;
	private String variantID;
	private String alias;

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getVariantID() {
		return variantID;
	}

	public void setVariantID(String variantID) {
		this.variantID = variantID;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
