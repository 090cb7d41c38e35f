/*
 * Names the request parameter keys that the payment endpoints read from the incoming params map.
 * ORDER, AGENT, SEQUENCE and AMOUNT are also the keys of the query string built for BankNet
 * payments, and DETAIL and AMOUNT carry encrypted values.
 */
package com.inet.xportal.payment;

public interface PaymentConstant {
    public static final String PAYMENT_PARAM_DETAIL = "details";
    
    public static final String PAYMENT_PARAM_AMOUNT = "amount";

    public static final String PAYMENT_PARAM_AGENT = "agent";

    public static final String PAYMENT_PARAM_ORDER = "order";

    public static final String PAYMENT_PARAM_SEQUENCE = "sequence";

    public static final String PAYMENT_PARAM_METHOD = "method";

    public static final String PAYMENT_PARAM_CARDTYPE = "cardType";

    public static final String PAYMENT_PARAM_CARDNUMBER = "cardNumber";

    public static final String PAYMENT_PARAM_EXPIRED = "expirationDate";

    public static final String PAYMENT_PARAM_TRACK1 = "track1";

    public static final String PAYMENT_PARAM_TRACK2 = "track2";

    public static final String PAYMENT_PARAM_CURRENCY = "currencyCode";
}
