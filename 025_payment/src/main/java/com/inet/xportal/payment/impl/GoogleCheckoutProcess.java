/*
 * Builds a Google Checkout ApiContext from the PaymentMethod's environment, merchant id, key and
 * the application name. Its payment, refund and e-check operations return null without using that
 * context.
 */
package com.inet.xportal.payment.impl;

import com.google.checkout.sdk.commands.ApiContext;
import com.google.checkout.sdk.commands.Environment;
import com.inet.xportal.payment.ProcessEngine;
import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.data.ECheck;
import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.model.PaymentMethod;
import com.paypal.api.payments.Details;

import java.math.BigDecimal;
import java.util.Map;

public class GoogleCheckoutProcess implements ProcessEngine {

	private final ApiContext apictx;

	public GoogleCheckoutProcess(PaymentMethod method, String appName) {
		// The value "PRODUCTION" in any letter case selects production. Every other value,
		// including null, selects the sandbox.
		if ("PRODUCTION".equalsIgnoreCase(method.getEnvironment())) {
			this.apictx = new ApiContext(Environment.PRODUCTION, method.getMerchantId(), method.getMerchantKey(), appName);
		} else {
			this.apictx = new ApiContext(Environment.SANDBOX, method.getMerchantId(), method.getMerchantKey(), appName);
		}
	}

	@Override
	public Result excution(String agentId, CreditCard creditCard, Customer customer, Details details,
			Map<String, Object> params) {
		return null;
	}

	@Override
	public Result refund(String agentId, String captureId, String currency, BigDecimal amount) {
		return null;
	}

	@Override
	public Result excution(String agentId, ECheck echeck, Customer customer, String callbackPath, BigDecimal netAmount) {
		return null;
	}
}
