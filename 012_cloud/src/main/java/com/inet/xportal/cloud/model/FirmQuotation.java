/*
 * Holds one quotation record, a size tied to a firm and a module under its own uuid. Each field is
 * read and written only through its getter and setter.
 */
package com.inet.xportal.cloud.model;

/**
 * quotation size of a module for a firm
 *
 */
public class FirmQuotation {
    /**
     * default constructor
     */
    public FirmQuotation() {
    }

    private String uuid;
    private String firmID;
    private String module;
    /**
     * Stays at zero until a size is set.
     */
    private long size = 0;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmID() {
        return firmID;
    }

    public void setFirmID(String firmID) {
        this.firmID = firmID;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
