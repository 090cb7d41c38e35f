/*
 * A mutable holder for one analytics entry: a firm, procedure and industry counted by day, week,
 * month and year.
 */
package com.inet.xportal.expressway.model;

public class AnalyticsRecord {

    private String uuid;
    private String firmUUID;
    private String firmName;
    private String procedure;
    private String industry;
    /**
     * The four ints below are 0 until set, and no range is enforced, so any value a setter is
     * given is kept.
     */
    private int day;
    private int week;
    private int month;
    private int year;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmUUID() {
        return firmUUID;
    }

    public void setFirmUUID(String firmUUID) {
        this.firmUUID = firmUUID;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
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
}
