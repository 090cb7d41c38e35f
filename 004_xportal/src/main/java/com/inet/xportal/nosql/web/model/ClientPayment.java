/*
 * Two-field bean holding an identifier and a payment type string. Both are null until set, and the
 * setters accept any value, including null.
 */
package com.inet.xportal.nosql.web.model;

/**
 * A payment method of the client.
 */
public class ClientPayment {
    private String uuid;
    private String paymentType;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType( String paymentType ) {
        this.paymentType = paymentType;
    }
}
