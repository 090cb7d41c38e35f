/*
 * Enumerates six payment outcome states, from APPROVED to NOTHING.
 */
package com.inet.xportal.payment;

public enum PaymentStatus {
    APPROVED, 
    COMPLETED, 
    DECLINED, 
    REVIEWED, 
    FAIL, 
    NOTHING;
}
