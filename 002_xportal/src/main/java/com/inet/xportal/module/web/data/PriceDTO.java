/*
 * Holds monthly, quarterly and yearly prices plus a separate amount. All four are floats that
 * start at zero, so an unset price reads as 0 rather than as missing.
 */
package com.inet.xportal.module.web.data;

public class PriceDTO {
    /**
     * A float keeps only about seven significant digits, so large values get rounded: 16777217
     * stored here reads back as 16777216.
     */
    private float monthly     = 0;
    private float quarterly = 0;
    private float yearly       = 0;
    private float amount       = 0;

    public float getMonthly() {
        return monthly;
    }

    public void setMonthly(float monthly) {
        this.monthly = monthly;
    }

    public float getQuarterly() {
        return quarterly;
    }

    public void setQuarterly(float quarterly) {
        this.quarterly = quarterly;
    }

    public float getYearly() {
        return yearly;
    }

    public void setYearly(float yearly) {
        this.yearly = yearly;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
