/*
 * Mutable bean for one record: firm and service ids, a name, a type, a float amount, two long
 * times and a status string, each accessed with no checks.
 */
package com.inet.xportal.module.web.model;

/**
 * Payment period of a service as returned by the cloud-management REST API.
 */
public class PaymentHistory {

	private String uuid;
	private String firmID;
	private String serviceID;
	private String name;
	private String type;
	/**
	 * Primitive float, so an unset amount reads 0.0, and decimal amounts are held only
	 * approximately.
	 */
	private float amount;
	/**
	 * paidTime and expired are primitive longs, so a missing value reads 0 rather than null and
	 * cannot be told apart from a stored 0.
	 */
	private long paidTime;
	private long expired;
	private String status;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFirmID() {
		return firmID;
	}

	public void setFirmID(String firmID) {
		this.firmID = firmID;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public long getPaidTime() {
		return paidTime;
	}

	public void setPaidTime(long paidTime) {
		this.paidTime = paidTime;
	}

	public long getExpired() {
		return expired;
	}

	public void setExpired(long expired) {
		this.expired = expired;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
