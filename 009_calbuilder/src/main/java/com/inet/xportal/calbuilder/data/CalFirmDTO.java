package com.inet.xportal.calbuilder.data;

/**
 * Plain holder for a firm's identity and its week start setting.
 */
public class CalFirmDTO implements java.io.Serializable {
	
	private String firmUUID;
	
	private String firmName;
	
	private String firmPrefix;
	
	/**
	 * Defaults to true, so a firm whose flag is never set starts weeks on Monday.
	 */
	private boolean weekOnMonday = true;

	/**
	 * @return the firmUUID
	 */
	public String getFirmUUID() {
		return firmUUID;
	}

	/**
	 * @param firmUUID the firmUUID to set
	 */
	public void setFirmUUID(String firmUUID) {
		this.firmUUID = firmUUID;
	}

	/**
	 * @return the firmName
	 */
	public String getFirmName() {
		return firmName;
	}

	/**
	 * @param firmName the firmName to set
	 */
	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	/**
	 * @return the firmPrefix
	 */
	public String getFirmPrefix() {
		return firmPrefix;
	}

	/**
	 * @param firmPrefix the firmPrefix to set
	 */
	public void setFirmPrefix(String firmPrefix) {
		this.firmPrefix = firmPrefix;
	}

	
	public boolean isWeekOnMonday() {
		return weekOnMonday;
	}

	
	public void setWeekOnMonday(boolean weekOnMonday) {
		this.weekOnMonday = weekOnMonday;
	}
	
	
}
