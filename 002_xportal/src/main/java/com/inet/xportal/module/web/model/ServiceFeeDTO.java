/*
 * Plain mutable bean for one paid fee: a record ID, a name, the amount as a float and the payment
 * time as a long. Unset numbers read back 0 and unset strings null.
 */
package com.inet.xportal.module.web.model;

/**
 * Service fee shown in a payment history.
 */
public class ServiceFeeDTO {

	private String uuid;
	private String name;
	private float amount;
	private long paidTime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
