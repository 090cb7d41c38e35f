/*
 * Mutable holder for one usage record: an identifier, a module name, five int time fields and a
 * count. Each getter and setter reads or writes one field directly, with no checks or conversion.
 * The int fields start at 0, so a slot or count that was never set reads as 0, not as absent.
 */
package com.inet.xportal.cloud.data;

/**
 * Usage count of a module in one time slot (hour of day, day and week of year, month, year).
 */
public class ModuleUsageDTO {

    private String uuid;
    private String module;
    private int hour;
    private int day;
    private int week;
    private int month;
    private int year;
    /**
     * setCount overwrites the stored value. Nothing in this class adds to it or bounds it, so any
     * range rule has to be kept by the caller.
     */
    private int count;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
