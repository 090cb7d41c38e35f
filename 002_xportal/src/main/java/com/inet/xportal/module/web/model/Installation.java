/*
 * Holds one device registration as a plain mutable bean: each field is read and written through a
 * matching getter and setter with no checks or conversion, so any value, null included, is stored
 * as given. Only enabled has a non-default starting value, and categories starts null.
 */
package com.inet.xportal.module.web.model;

import java.util.List;

/**
 * A device installation of a user for a push variant.
 */
public class Installation {

    private String uuid;
    private String variantID;
    private String usercode;
    private String fullname;
    private String deviceType;
    private String deviceToken;
    private String platform;
    private String operatingSystem;
    private String osVersion;
    /**
     * Starts true, so a newly built installation counts as enabled until setEnabled(false) is
     * called; a caller that fills one in from partial data keeps it enabled unless it sets the
     * flag.
     */
    private boolean enabled = true;
    private String cellphone;
    /**
     * Unlike the enabled flag this list has no initial value, so getCategories returns null until
     * setCategories is called, and callers must check for null before iterating.
     */
    private List<String> categories;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVariantID() {
        return variantID;
    }

    public void setVariantID(String variantID) {
        this.variantID = variantID;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * Keeps the given list itself with no copy, so later changes made through the caller's
     * reference show up here too.
     */
    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

}
