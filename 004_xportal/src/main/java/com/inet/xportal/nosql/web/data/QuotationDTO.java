/*
 * Mutable bean with storage quota figures for the system and for one user, each with an int quota,
 * a unit string and a float amount used, plus a user code and an e-mail quota. Quotas and usage
 * start at zero and both units start as "Bytes", so an object that is never set reports zero used
 * of a zero quota.
 */
package com.inet.xportal.nosql.web.data;

/**
 * A DTO object represent storage quota information
 */
public class QuotationDTO {

	/**
	 * Quotas are int, so a quota must fit in Integer.MAX_VALUE in its unit; usage is float and can
	 * hold fractions.
	 */
	private int systemQuota = 0, userQuota = 0;
	private String systemUnit = "Bytes", userUnit = "Bytes";
	private float systemUsed = 0F, userUsed = 0F;
	private String usercode;
	private int emailQuota = 0;

	public int getSystemQuota() {
		return systemQuota;
	}

	public void setSystemQuota(int systemQuota) {
		this.systemQuota = systemQuota;
	}

	public int getUserQuota() {
		return userQuota;
	}

	public void setUserQuota(int userQuota) {
		this.userQuota = userQuota;
	}

	public String getSystemUnit() {
		return systemUnit;
	}

	public void setSystemUnit(String systemUnit) {
		this.systemUnit = systemUnit;
	}

	public String getUserUnit() {
		return userUnit;
	}

	public void setUserUnit(String userUnit) {
		this.userUnit = userUnit;
	}

	public float getSystemUsed() {
		return systemUsed;
	}

	public void setSystemUsed(float systemUsed) {
		this.systemUsed = systemUsed;
	}

	public float getUserUsed() {
		return userUsed;
	}

	public void setUserUsed(float userUsed) {
		this.userUsed = userUsed;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getEmailQuota() {
		return emailQuota;
	}

	public void setEmailQuota(int emailQuota) {
		this.emailQuota = emailQuota;
	}

}
