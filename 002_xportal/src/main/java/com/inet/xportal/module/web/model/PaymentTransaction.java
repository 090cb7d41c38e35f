/*
 * Mutable bean holding one transaction: ids for the transaction, code, firms and payer, method and
 * action names, an action application and service, callback and address strings, a currency, the
 * response id and text, a float amount, month and year, a paid time, a deduction flag and three
 * JSON objects. Each accessor reads or replaces one field with no validation or conversion. Only
 * detail has a starting value.
 */
package com.inet.xportal.module.web.model;

import net.sf.json.JSONObject;

/**
 * Payment transaction stored in "payment-transaction".
 */
public class PaymentTransaction {

	private String uuid;
	private String transactionId;
	private String codeID;
	private String name;
	private String firmCode;
	private String paidFirmID;
	private String payeerID;
	private String paymentMethod;
	private String paymentAction;
	private String actionAppname;
	private String actionService;
	private String orderServiceID;
	private String callbackUrl;
	private String removeAddress;
	private String currencyCode;
	private String responseID;
	private String responseText;
	/**
	 * Primitive float, so an unset amount reads 0.0, and decimal sums are stored only
	 * approximately.
	 */
	private float amount;
	/**
	 * month and year are separate primitive ints with no range check, so an unset pair reads 0 and
	 * 0, and any int, e.g. 13 for month, is accepted.
	 */
	private int month;
	private int year;
	private long paidTime;
	/**
	 * Defaults to false until setDeduction(true) is called.
	 */
	private boolean deduction;
	/**
	 * payeer and pairFirm start null, so callers must check them before reading keys.
	 */
	private JSONObject payeer;
	private JSONObject pairFirm;
	/**
	 * Starts as an empty JSONObject so keys can be added at once through getDetail, which returns
	 * this same object; setDetail(null) removes that, and later reads of detail would then need a
	 * null check.
	 */
	private JSONObject detail = new JSONObject();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirmCode() {
		return firmCode;
	}

	public void setFirmCode(String firmCode) {
		this.firmCode = firmCode;
	}

	public String getPaidFirmID() {
		return paidFirmID;
	}

	public void setPaidFirmID(String paidFirmID) {
		this.paidFirmID = paidFirmID;
	}

	public String getPayeerID() {
		return payeerID;
	}

	public void setPayeerID(String payeerID) {
		this.payeerID = payeerID;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentAction() {
		return paymentAction;
	}

	public void setPaymentAction(String paymentAction) {
		this.paymentAction = paymentAction;
	}

	public String getActionAppname() {
		return actionAppname;
	}

	public void setActionAppname(String actionAppname) {
		this.actionAppname = actionAppname;
	}

	public String getActionService() {
		return actionService;
	}

	public void setActionService(String actionService) {
		this.actionService = actionService;
	}

	public String getOrderServiceID() {
		return orderServiceID;
	}

	public void setOrderServiceID(String orderServiceID) {
		this.orderServiceID = orderServiceID;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getRemoveAddress() {
		return removeAddress;
	}

	public void setRemoveAddress(String removeAddress) {
		this.removeAddress = removeAddress;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getResponseID() {
		return responseID;
	}

	public void setResponseID(String responseID) {
		this.responseID = responseID;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public long getPaidTime() {
		return paidTime;
	}

	public void setPaidTime(long paidTime) {
		this.paidTime = paidTime;
	}

	public boolean isDeduction() {
		return deduction;
	}

	public void setDeduction(boolean deduction) {
		this.deduction = deduction;
	}

	public JSONObject getPayeer() {
		return payeer;
	}

	public void setPayeer(JSONObject payeer) {
		this.payeer = payeer;
	}

	public JSONObject getPairFirm() {
		return pairFirm;
	}

	public void setPairFirm(JSONObject pairFirm) {
		this.pairFirm = pairFirm;
	}

	public JSONObject getDetail() {
		return detail;
	}

	/**
	 * Stores the given object itself with no copy, so the caller and this transaction share any
	 * later changes.
	 */
	public void setDetail(JSONObject detail) {
		this.detail = detail;
	}

}
