/*
 * Names the two actions on a payment: refunding it or marking it paid.
 */
package com.inet.xportal.module.web.data;

public enum PaymentAction {
    REFUND,
    PAID
}
