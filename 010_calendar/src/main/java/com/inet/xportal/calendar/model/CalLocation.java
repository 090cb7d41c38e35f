/*
 * Mutable bean whose setters store values unchecked; every field starts null until set.
 */
package com.inet.xportal.calendar.model;

/**
 * Meeting location of one firm (firmshare), stored in calendar-location.
 */
public class CalLocation {

	private String uuid;
	/**
	 * Groups locations by firm; the value is kept exactly as set, with no check that it is
	 * non-null.
	 */
	private String firmshare;
	private String name;
	private String address;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirmshare() {
		return firmshare;
	}

	public void setFirmshare(String firmshare) {
		this.firmshare = firmshare;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
