/*
 * Contract each gateway engine fulfils: charge a card with order details and an attribute map,
 * charge an e-check with an explicit currency and amount, or refund a transaction. Each of the
 * three answers with a Result.
 */
package com.inet.xportal.payment;

import com.inet.xportal.payment.data.CreditCard;
import com.inet.xportal.payment.data.Customer;
import com.inet.xportal.payment.data.ECheck;
import com.inet.xportal.payment.data.Result;
import com.paypal.api.payments.Details;

import java.math.BigDecimal;
import java.util.Map;

public interface ProcessEngine {
    /**
     * Keys under which the caller puts the amount and the currency into the attributes map.
     */
    public static final String ATTRIBUTE_AMOUNT = "amount";

    public static final String ATTRIBUTE_CURRENCY_CODE = "currencyCode";

    Result excution(final String agentID, final CreditCard card, final Customer customer, final Details details,
            final Map<String, Object> attributes);
    
    Result excution(final String agentID, final ECheck echeck, final Customer customer, final String currencyCode, final BigDecimal amount);

    Result refund(final String agentID, String transationID, final String cardNumber, final BigDecimal amount);
}
