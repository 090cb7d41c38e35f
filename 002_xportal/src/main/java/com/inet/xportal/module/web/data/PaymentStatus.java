/*
 * Lists the six outcomes a payment can have, with NOTHING kept as a state apart from FAIL.
 */
package com.inet.xportal.module.web.data;

public enum PaymentStatus {
    APPROVED,
    COMPLETED,
    DECLINED,
    REVIEWED,
    FAIL,
    NOTHING
}
