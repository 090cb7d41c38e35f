/*
 * Processes credit-card sales and refunds through the PayPal REST API. The constructor copies the
 * PaymentMethod attributes into a configuration map and fetches an OAuth access token once. Both
 * are then reused by every call. excution builds a card, amount, transaction, payer and "sale"
 * payment, creates it, and copies ids and state into a Result. refund loads a capture by id and
 * refunds the given amount against it. The e-check override returns null.
 */
package com.inet.xportal.payment.impl;

import com.inet.xportal.payment.PaymentStatus;
import com.inet.xportal.payment.ProcessEngine;
import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.data.ECheck;
import com.inet.xportal.payment.data.Result;
import com.inet.xportal.payment.model.PaymentMethod;
import com.inet.xportal.web.util.XParamUtils;
import com.paypal.api.payments.Address;
import com.paypal.api.payments.Amount;
import com.paypal.api.payments.Capture;
import com.paypal.api.payments.Details;
import com.paypal.api.payments.FundingInstrument;
import com.paypal.api.payments.Payer;
import com.paypal.api.payments.Payment;
import com.paypal.api.payments.Refund;
import com.paypal.api.payments.RelatedResources;
import com.paypal.api.payments.Transaction;
import com.paypal.core.rest.APIContext;
import com.paypal.core.rest.OAuthTokenCredential;
import com.paypal.core.rest.PayPalRESTException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaypalProcess implements ProcessEngine {

	protected static final Logger logger = LoggerFactory.getLogger(PaypalProcess.class);

	private String oauthToken;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public PaypalProcess(PaymentMethod method, String appName) {
		logger.debug("PaypalProcess initiating...");
		// Only non-empty attribute values are copied. Underscores in keys become dots, so a key
		// "a_b_c" is stored as "a.b.c".
		if (!CollectionUtils.isEmpty(method.getAttributes())) {
			for (String key : method.getAttributes().keySet()) {
				String value = (String) method.getAttributes().get(key);
				if (StringUtils.hasLength(value)) {
					String replacedKey = key.replace("_", ".");
					logger.debug("Attribute {} with value {}", replacedKey, value);
					this.attributes.put(replacedKey, value);
				}
			}
		}

		// A token failure is rethrown unchecked, so the object is never built without an attempt
		// to fetch a token.
		try {
			this.oauthToken = new OAuthTokenCredential(method.getMerchantId(), method.getMerchantKey(), this.attributes)
					.getAccessToken();
		} catch (Throwable e) {
			logger.debug("Access token error {}", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Result excution(String agentId, CreditCard creditCard, Customer customer, Details details,
			Map<String, Object> params) {
		Result result = new Result();
		result.setAgentID(agentId);
		result.setResponseCode(PaymentStatus.NOTHING.name());

		if (!StringUtils.hasLength(this.oauthToken)) {
			result.setResponseCode(PaymentStatus.FAIL.name());
			result.setResponseText("Token is empty!");
			return result;
		}
		try {
			logger.debug("Token is available");
			Address billingAddress = null;
			if (customer != null) {
				billingAddress = new Address();
				billingAddress.setCity(customer.getCity());
				billingAddress.setCountryCode(customer.getCountry());
				billingAddress.setLine1(customer.getAddress());

				if (StringUtils.hasLength(customer.getZipPostalCode())) {
					billingAddress.setPostalCode(customer.getZipPostalCode());
				} else {
					// When the customer has no zip or postal code, "70000" is sent.
					billingAddress.setPostalCode("70000");
				}
				billingAddress.setState(customer.getState());
			}

			logger.debug("Billing address is completed {}", billingAddress);
			com.paypal.api.payments.CreditCard paypalCreditCard = new com.paypal.api.payments.CreditCard();
			if (billingAddress != null) {
				paypalCreditCard.setBillingAddress(billingAddress);
			}
			// The card's Track2 value is sent as the CVV2.
			paypalCreditCard.setCvv2(creditCard.getTrack2());
			logger.debug("Credit card is building...");
			// The expiry is read as epoch milliseconds and is set only when positive. Calendar
			// months start at 0, so a March date gives 2 + 1 = 3.
			if (creditCard.getExpirationDate() > 0L) {
				java.util.Calendar cal = Calendar.getInstance();
				cal.setTime(new Date(creditCard.getExpirationDate()));
				paypalCreditCard.setExpireMonth(cal.get(Calendar.MONTH) + 1);
				paypalCreditCard.setExpireYear(cal.get(Calendar.YEAR));
			}

			paypalCreditCard.setFirstName(creditCard.getFirstName());
			paypalCreditCard.setLastName(creditCard.getLastName());
			paypalCreditCard.setNumber(creditCard.getCreditCardNumber());
			paypalCreditCard.setType(creditCard.getCardType().toLowerCase());
			logger.debug("Creadit card is completed");

			// params must hold a BigDecimal under "amount" and a currency string under
			// "currencyCode".
			BigDecimal grossAmount = (BigDecimal) params.get("amount");
			String currencyCode = (String) params.get("currencyCode");
			Amount amount = new Amount();
			logger.debug("Currentcy code {}", currencyCode);
			amount.setCurrency(currencyCode);
			// Sent with two decimals, e.g. 12.5 becomes "12.50". The value is rounded half up
			// and always uses a dot as the decimal separator.
			amount.setTotal(grossAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
			logger.debug("Amount pay {} with {} type", amount.getTotal(), amount.getCurrency());
			
			if (details != null) {
				amount.setDetails(details);
			}

			Transaction transaction = new Transaction();
			transaction.setAmount(amount);
			List<Transaction> transactions = new ArrayList<Transaction>();
			transactions.add(transaction);

			FundingInstrument instrument = new FundingInstrument();
			instrument.setCreditCard(paypalCreditCard);
			List<FundingInstrument> fundingInstrumentList = new ArrayList<FundingInstrument>();
			fundingInstrumentList.add(instrument);

			Payer payer = new Payer();
			payer.setFundingInstruments(fundingInstrumentList);
			payer.setPaymentMethod("credit_card");

			Payment payment = new Payment();
			payment.setIntent("sale");
			payment.setPayer(payer);
			payment.setTransactions(transactions);

			APIContext context = new APIContext(this.oauthToken);
			context.setConfigurationMap(this.attributes);

			logger.debug("Paying process...");
			Payment createdPayment = payment.create(context);

			// When there are several related resources, the last sale or refund id visited ends up
			// as the result code.
			Iterator<Transaction> it = createdPayment.getTransactions().iterator();
			while (it.hasNext()) {
				Transaction t = it.next();
				for (RelatedResources r : t.getRelatedResources()) {
					if (r.getSale() != null) {
						result.setCode(r.getSale().getId());
					} else if (r.getRefund() != null) {
						result.setCode(r.getRefund().getId());
					}
				}
			}
			result.setTransactionId(createdPayment.getId());
			// The response code here is the state string returned by PayPal, not a PaymentStatus
			// name.
			result.setResponseCode(createdPayment.getState());
			logger.debug("Paid with status {}", result.getResponseCode());
		} catch (PayPalRESTException e) {
			logger.error("Payment error: {}", e);
			result.setResponseCode(PaymentStatus.FAIL.name());
			result.setResponseText(e.getMessage());
		}
		return result;
	}

	@Override
	public Result refund(String agentId, String captureId, String currency, BigDecimal netAmount) {
		Result result = new Result();
		result.setAgentID(agentId);
		result.setResponseCode("NOTHING");
		result.setCode(captureId);
		if (!StringUtils.hasLength(this.oauthToken)) {
			result.setResponseCode("FAIL");
			result.setResponseText("Token is empty!");
			return result;
		}
		try {
			// The same cached token authorises both the capture lookup and the refund.
			Capture capture = Capture.get(oauthToken, captureId);
			Amount refundAmount = new Amount();
			refundAmount.setCurrency(currency);
			// The amount is sent using BigDecimal.toString, without the two-decimal scaling used
			// for payments.
			refundAmount.setTotal(netAmount.toString());

			Refund refundRequest = new Refund();
			refundRequest.setAmount(refundAmount);
			Refund refundResponse = capture.refund(oauthToken, refundRequest);

			result.setTransactionId(refundResponse.getId());
			// The refund's capture id goes into the response code and its state into the response
			// text.
			result.setResponseCode(refundResponse.getCaptureId());
			result.setResponseText(refundResponse.getState());
		} catch (Exception e) {
			// Any exception, including a failed capture lookup, yields "FAIL" with the exception
			// message.
			result.setResponseCode("FAIL");
			result.setResponseText(e.getMessage());
		}
		return result;
	}

	@Override
	public Result excution(String agentId, ECheck echeck, Customer customer, String callbackPath, BigDecimal netAmount) {
		return null;
	}
}
