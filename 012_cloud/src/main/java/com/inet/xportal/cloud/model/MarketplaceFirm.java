/*
 * Mutable bean for one firm: an identifier, the owning user code, a name, an address and an API
 * key with its secret key. Each is a plain string field with direct getters and setters.
 */
package com.inet.xportal.cloud.model;

/**
 * Marketplace firm with its API key pair.
 */
public class MarketplaceFirm {

	private String uuid;
	private String usercode;
	private String firmName;
	private String firmAddress;
	private String apiKey;
	/**
	 * Kept as a plain String and returned unchanged by getSecretKey. The class does no encoding of
	 * either key.
	 */
	private String secretKey;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getFirmName() {
		return firmName;
	}

	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public String getFirmAddress() {
		return firmAddress;
	}

	public void setFirmAddress(String firmAddress) {
		this.firmAddress = firmAddress;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

}
