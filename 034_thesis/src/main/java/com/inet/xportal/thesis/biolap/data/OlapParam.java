/*
 * Mutable settings for one Druid group-by query, extending the shared base fields with measures,
 * hidden measures, post-aggregation expressions, subgroups, ordering, limit, granularity and a
 * time range. Collections start empty and their getters return them directly, so callers can add
 * to them. measure() and expression() append while skipping exact duplicates.
 */
package com.inet.xportal.thesis.biolap.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Druid group-by query: measures (each also gives its aggregator type), the measures hidden from
 * display, post-aggregation expressions, subgroups ("measure/dimension/value" to a comma-separated
 * value list), ordering, limit, granularity (splitOn) and time range in epoch milliseconds.
 */
public class OlapParam extends OlapBase {

    private List<String> measures = new ArrayList<>();
    private List<String> nodisplay = new ArrayList<>();
    private List<String> expressions = new ArrayList<>();
    private Map<String, String> subgroup = new LinkedHashMap<>();
    private String orderBy;
    /**
     * limit reads 0 until set, and fromTime and toTime read 0 epoch milliseconds when never set.
     */
    private int limit;
    /**
     * Granularity defaults to "HOUR" rather than null.
     */
    private String splitOn = "HOUR";
    private long fromTime;
    private long toTime;

    public List<String> getMeasures() {
        return measures;
    }

    /**
     * Adopts the caller's list; if it is null, measure() will then throw NullPointerException.
     */
    public void setMeasures(List<String> measures) {
        this.measures = measures;
    }

    public List<String> getNodisplay() {
        return nodisplay;
    }

    public void setNodisplay(List<String> nodisplay) {
        this.nodisplay = nodisplay;
    }

    public List<String> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<String> expressions) {
        this.expressions = expressions;
    }

    public Map<String, String> getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(Map<String, String> subgroup) {
        this.subgroup = subgroup;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getSplitOn() {
        return splitOn;
    }

    public void setSplitOn(String splitOn) {
        this.splitOn = splitOn;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    /**
     * Adds the measure once.
     */
    public void measure(String measure) {
        // contains uses exact, case-sensitive String equality, so "count", "Count" and " count"
        // are three different measures; the linear scan grows with the list.
        if (!measures.contains(measure)) {
            measures.add(measure);
        }
    }

    /**
     * Adds the expression once.
     */
    public void expression(String expression) {
        // Same exact-match rule as measure(): "a=x+y" and "a = x + y" are stored as two
        // expressions.
        if (!expressions.contains(expression)) {
            expressions.add(expression);
        }
    }

}
