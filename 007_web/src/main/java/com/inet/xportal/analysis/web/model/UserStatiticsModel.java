/*
 * Holds one counted row keyed by web context, module, user, and a year, month, day and hour. The
 * setters take any int, so nothing enforces valid calendar values or a day count that fits the
 * month.
 */
package com.inet.xportal.analysis.web.model;

/**
 * Request count of one user in one module and context, in one hour bucket (a grouped row
 * when read back).
 */
public class UserStatiticsModel {

    private String uuid;

    private String webContext;

    private String module;

    private String username;

    private int year;

    /**
     * This class does not fix whether month counts from 0 or from 1. Writers and readers must use
     * the same base.
     */
    private int month;

    private int day;

    /**
     * Hour, like the other date parts, defaults to 0, and 0 is also a real hour.
     */
    private int hour;

    private long count;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
