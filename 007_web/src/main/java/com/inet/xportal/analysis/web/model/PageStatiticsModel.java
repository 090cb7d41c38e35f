/*
 * Bean with no logic; every field is set from outside and read back through a getter. The four int
 * time fields name the hour a row covers, while the string fields say what was visited and how.
 * Count holds the number of visits matching all of them. Optional strings simply stay null when
 * unset.
 */
package com.inet.xportal.analysis.web.model;

/**
 * Visit count of one page in one hour bucket (year, month, day of year, hour), per context,
 * browser and platform, with optional module, location, adhoc plan and user.
 */
public class PageStatiticsModel {

    private String uuid;

    private String webContext;

    private String module;

    private String page;

    /**
     * Points to an adhoc plan by its uuid, whereas AnalyticsMessage carries a plan code instead.
     */
    private String adhocUUID;

    private String browser;

    private String platform;

    /**
     * Holds a code as on CountryStatitics; this model has no field for the country name.
     */
    private String country;

    private String city;

    private String username;

    /**
     * The time setters accept any int and nothing here checks ranges, so the writer decides
     * whether month is 0- or 1-based. For example, 14:30 on the 33rd day of a year would be stored
     * as day 33, hour 14.
     */
    private int year;

    private int month;

    private int day;

    private int hour;

    /**
     * A long that starts at 0; the setter replaces the count rather than adding to it.
     */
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

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAdhocUUID() {
        return adhocUUID;
    }

    public void setAdhocUUID(String adhocUUID) {
        this.adhocUUID = adhocUUID;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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
