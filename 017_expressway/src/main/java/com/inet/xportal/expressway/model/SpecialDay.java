/*
 * Stores one special calendar day as a plain bean: an identifier, a date and a lunar value kept as
 * longs, two flags and a description. It only holds values; no method converts between the date
 * and lunar fields or checks them.
 */
package com.inet.xportal.expressway.model;

/**
 * A container for Special Date like Festive day.
 */
public class SpecialDay {
    private String uuid;
    /**
     * Both date and lunar start at 0 and are stored exactly as given.
     */
    private long date = 0;
    private long lunar = 0;
    private boolean halfofday = false;
    private boolean workforced = false;
    private String description;

    public SpecialDay() {
        //Empty constructor
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getLunar() {
        return this.lunar;
    }

    public void setLunar(long lunar) {
        this.lunar = lunar;
    }

    public boolean isHalfofday() {
        return this.halfofday;
    }

    public void setHalfofday(boolean halfofday) {
        this.halfofday = halfofday;
    }

    public boolean isWorkforced() {
        return this.workforced;
    }

    public void setWorkforced(boolean workforced) {
        this.workforced = workforced;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
