// Stand-in for the Authorize.Net payment gateway (a plain stand-in, not the Authorize.Net service):
// it calls no gateway and answers every payment and refund unpaid (FAIL).
package com.inet.xportal.payment.impl;

import com.inet.xportal.payment.PaymentStatus;
import com.inet.xportal.payment.ProcessEngine;
import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.data.ECheck;
import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.model.PaymentMethod;
import com.paypal.api.payments.Details;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Stand-in for the Authorize.Net payment-gateway engine of the AUTHORIZE_NET method (a plain stand-in,
 * not the Authorize.Net service): no gateway is called and nothing is charged, so every operation
 * answers FAIL (unpaid).
 */
public class AuthorizeNetProcess implements ProcessEngine {

	private final PaymentMethod method;

	public AuthorizeNetProcess(PaymentMethod method) {
		this.method = method;
	}

	private Result unpaid(String agentId) {
		Result result = new Result();
		result.setAgentID(agentId);
		result.setResponseCode(PaymentStatus.FAIL.name());
		result.setResponseText("No Authorize.Net gateway for " + method.getMerchantId() + "; nothing was charged.");
		return result;
	}

	@Override
	public Result excution(String agentId, CreditCard creditCard, Customer customer, Details details,
			Map<String, Object> params) {
		return unpaid(agentId);
	}

	@Override
	public Result excution(String agentId, ECheck echeck, Customer customer, String currencyCode, BigDecimal amount) {
		return unpaid(agentId);
	}

	@Override
	public Result refund(String agentId, String transationID, String cardNumber, BigDecimal amount) {
		return unpaid(agentId);
	}
}
