package com.inet.xportal.rule.subfirmservice;

import com.inet.xportal.rule.engine.WorkingContext;

/** What a shop hands its promotion rules (RuleServicesTest): the order amount, and the discount they set. */
public class Cart extends WorkingContext {

    double amount;

    private double discount;

    public double getAmount() {
        return amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
