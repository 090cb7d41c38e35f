package com.inet.xportal.calendar.model;

/**
 * Describe a schedule model.
 */
public class CalSchedule {

	private String uuid;

	private String headerID;

	/**
	 * @return uuid header
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid header
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return id series header
	 */
	public String getHeaderID() {
		return headerID;
	}

	/**
	 * @param headerID series
	 */
	public void setHeaderID(String headerID) {
		this.headerID = headerID;
	}

}
