package com.inet.xportal.thesis.biolap.data;

/**
 * The time range, in epoch milliseconds, that a datasource holds data for.
 */
public class TimeBound {

    private long minTime;
    private long maxTime;

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

}
