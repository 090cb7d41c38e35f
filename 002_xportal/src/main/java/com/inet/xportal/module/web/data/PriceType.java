/*
 * Names billing periods MONTHLY, QUATERLY and YEARLY, plus ONETIME for a single charge.
 */
package com.inet.xportal.module.web.data;

public enum PriceType {
    MONTHLY,
    QUATERLY,
    YEARLY,
    ONETIME
}
