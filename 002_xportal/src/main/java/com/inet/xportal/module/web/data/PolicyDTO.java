/*
 * Pairs a PricePolicy with the PaymentSchedule chosen for it, both fixed at construction;
 * PaymentSchedule resolves from this same package, since no import names it.
 */
package com.inet.xportal.module.web.data;

import com.inet.xportal.module.web.model.PricePolicy;

public class PolicyDTO {

    private final PricePolicy policy;
    private final PaymentSchedule option;

    public PolicyDTO(PricePolicy policy, PaymentSchedule option) {
        this.policy = policy;
        this.option = option;
    }

    public PricePolicy getPolicy() {
        return policy;
    }

    public PaymentSchedule getOption() {
        return option;
    }
}
