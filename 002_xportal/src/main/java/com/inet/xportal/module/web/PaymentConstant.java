/*
 * Names the string keys for payment data: transaction, order, response and method ids, amount,
 * payer, card fields, currency, customer names, callback action, remote address and service
 * descriptors. Like any interface constants, they are inlined into callers at compile time.
 */
package com.inet.xportal.module.web;

public interface PaymentConstant {
	
	String PAYMENT_PARAM_TRANSACTION = "transaction";

	String PAYMENT_PARAM_ORDERSERVICE = "orderServiceID";

	String PAYMENT_PARAM_CODEID = "codeID";

	String PAYMENT_PARAM_RESPONSEID = "responseID";

	String PAYMENT_PARAM_RESPONSETXT = "responseText";
	
	String PAYMENT_PARAM_METHOD = "method";

	String PAYMENT_PARAM_METHOD_FIRMCODE = "methodFirmCode";

	String PAYMENT_PARAM_AMOUNT = "amount";

	String PAYMENT_PARAM_PAYEER = "payeer";

	String PAYMENT_PARAM_FIRMPAID = "firmPaidId";

	String PAYMENT_PARAM_COMPLETED = "completed";
	
	String PAYMENT_PARAM_CARDTYPE = "cardType";
	
	String PAYMENT_PARAM_CARDNUMBER = "cardNumber";
	
	/**
	 * The constant says expired, while its value is the key expirationDate.
	 */
	String PAYMENT_PARAM_EXPIRED = "expirationDate";
	
	String PAYMENT_PARAM_TRACK1 = "track1";
	
	String PAYMENT_PARAM_TRACK2 = "track2";

	String PAYMENT_PARAM_CURRENCY = "currencyCode";

	String PAYMENT_PARAM_FNAME = "firstName";

	String PAYMENT_PARAM_LNAME = "lastName";
	
	/**
	 * All three action keys share the value prefix action.
	 */
	String PAYMENT_PARAM_ACTION = "actionService";

	String PAYMENT_PARAM_APPNAME = "actionAppname";

	String PAYMENT_PARAM_CALLBACK = "actionCallback";

	String PAYMENT_REMOTE_ADDRESS = "userIpAddress";

	String PAYMENT_SERVICE_NAME = "serviceName";

	String PAYMENT_SERVICE_TYPE = "serviceType";

	String PAYMENT_SERVICE_ID = "serviceID";

	String PAYMENT_SERVICE_REF = "serviceRef";

	String PAYMENT_SERVICE_UNIT = "serviceUnit";
}
