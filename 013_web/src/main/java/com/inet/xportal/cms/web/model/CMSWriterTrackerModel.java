/*
 * Mutable bean for one counter record; accessors read or replace fields directly, and the counters
 * are never incremented here, so changing a count means calling its setter with the new value.
 */
package com.inet.xportal.cms.web.model;

/**
 * Monthly message and publish counters of a writer.
 */
public class CMSWriterTrackerModel {
    private String uuid;
    private String site;
    private String firm;
    private String writercode;
    private String module;
    /**
     * year and month are plain ints with no range check, so any int is kept as given.
     */
    private int year;
    private int month;
    /**
     * message and published default to 0; as ints, a count pushed past Integer.MAX_VALUE by a
     * caller's addition would wrap to a negative value.
     */
    private int message;
    private int published;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getWritercode() {
        return writercode;
    }

    public void setWritercode(String writercode) {
        this.writercode = writercode;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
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

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getPublished() {
        return published;
    }

    public void setPublished(int published) {
        this.published = published;
    }
}
