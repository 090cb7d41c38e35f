/*
 * Holds what a payment call needs: a transaction id, an amount, a method and an extra JSON detail.
 * The type checks none of these fields.
 */
package com.inet.xportal.module.web.data;

import net.sf.json.JSONObject;

/**
 * Request to pay a stored payment transaction; empty when the payment proxy failed.
 */
public class PaymentRequest {

	private String transactionId;
	/**
	 * A float, so amounts are subject to binary rounding; a request left unset reads 0.
	 */
	private float amount;
	private String paymentMethod;
	private JSONObject detail;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public JSONObject getDetail() {
		return detail;
	}

	public void setDetail(JSONObject detail) {
		this.detail = detail;
	}

}
