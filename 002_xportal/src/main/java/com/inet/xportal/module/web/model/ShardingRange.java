/*
 * Mutable bean giving a range id, a zone name, and min and max bounds as longs, each with a getter
 * and setter.
 */
package com.inet.xportal.module.web.model;

public class ShardingRange {

    private String uuid;
    private int rangeId;
    private String zone;
    private long min;
    private long max;

    public String getUuid() {
        return uuid;
    }

    public int getRangeId() {
        return rangeId;
    }

    public String getZone() {
        return zone;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRangeId(int rangeId) {
        this.rangeId = rangeId;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Min and max are set independently. Nothing here ensures min does not exceed max, or says
     * whether either bound is inclusive.
     */
    public void setMin(long min) {
        this.min = min;
    }

    public void setMax(long max) {
        this.max = max;
    }

}
