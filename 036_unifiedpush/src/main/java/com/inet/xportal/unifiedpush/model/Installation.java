/*
 * Mutable bean for a registered device. It holds the owner (usercode, full name, cellphone), the
 * variant it belongs to, its token and type, platform and OS details, categories and an enabled
 * flag. It carries no logic, and the device-type string is not interpreted here.
 */
package com.inet.xportal.unifiedpush.model;

import java.util.List;

/**
 * Device of a user registered on a variant, stored in "unified-installation". A deviceType of
 * "web" marks the simple push (browser) installation.
 */
public class Installation {

    private String uuid;
    private String usercode;
    private String fullname;
    private String cellphone;
    private String variantID;
    /**
     * Stored as given. Nothing here ties a token to one installation, so the same token may appear
     * in several records.
     */
    private String deviceToken;
    /**
     * A free string with no default, so it is null until set.
     */
    private String deviceType;
    private String platform;
    private String operatingSystem;
    private String osVersion;
    /**
     * Not initialized, so getCategories returns null until setCategories is called. Callers must
     * check for null before iterating.
     */
    private List<String> categories;
    /**
     * A primitive boolean, so a new installation is disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getVariantID() {
        return variantID;
    }

    public void setVariantID(String variantID) {
        this.variantID = variantID;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
