/*
 * Stores each value as given and hands it back unchanged. No setter validates, trims or converts
 * anything, and no field is derived from another.
 */
package com.inet.xportal.service.web.model;

/**
 * Record counts of a firm of a site over a period (start and end as displayed, end "NOW" for a period still running).
 */
public class ReportRecordModel {

    private String uuid;
    private String site;
    private String firm;
    /**
     * start and end are plain strings, not dates. Comparing two records' strings therefore does
     * not follow date order unless they are parsed first. Nothing in this class checks that start
     * comes before end.
     */
    private String start;
    private String end;
    /**
     * The four counters start at zero, so a record whose counts were never set reports 0 rather
     * than failing. The setters accept any int, including negatives.
     */
    private int inventory = 0;
    private int received = 0;
    private int ontime = 0;
    private int solved = 0;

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

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public int getOntime() {
        return ontime;
    }

    public void setOntime(int ontime) {
        this.ontime = ontime;
    }

    public int getSolved() {
        return solved;
    }

    public void setSolved(int solved) {
        this.solved = solved;
    }
}
