/*
 * Links one payment method to one card type it accepts. Each record holds a single pair, so a
 * method that accepts several card types needs several records.
 */
package com.inet.xportal.payment.model;

/**
 * A card type (cardtype) a payment method (method) accepts.
 */
public class PaymentSupport {

    private String uuid;
    private String method;
    private String cardtype;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCardtype() {
        return cardtype;
    }

    public void setCardtype(String cardtype) {
        this.cardtype = cardtype;
    }
}
