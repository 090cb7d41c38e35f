package com.inet.xportal.cloud.model;

import net.sf.json.JSONObject;

/**
 * restrict policy use to control module into sub domain / firm
 *
 */
public class ServiceRestrict {
    /**
     * default constructor
     */
    public ServiceRestrict() {
    }

    /**
     * unique id
     */
    private String uuid;
    /**
     * firm id
     */
    private String firmID;
    /**
     * attribute
     */
    private String attribute;
    /**
     * license in json format
     */
    private JSONObject license = new JSONObject();

    /**
     * Fields start null except license, which is left unset by the default constructor.
     */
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

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * Non-null on a new instance because the field starts as an empty JSONObject, though
     * setLicense can still store null.
     */
    public JSONObject getLicense() {
        return license;
    }

    /**
     * Keeps the given object as is, without copying it.
     */
    public void setLicense(JSONObject license) {
        this.license = license;
    }
}
