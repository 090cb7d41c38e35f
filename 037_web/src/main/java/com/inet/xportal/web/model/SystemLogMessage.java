/*
 * Holds one system log entry as a serializable bean. The application, firm prefix and organId give
 * its scope; the page URL and the service name and type say what ran; the username and full name
 * say who ran it; the user agent, remote address, browser and device type say from where. Each
 * field is plain state set through its own setter, with no check or derivation, so any field left
 * unset stays null.
 */
package com.inet.xportal.web.model;

import java.io.Serializable;
import net.sf.json.JSONObject;

/**
 * A system log entry: who ran which service from which page and device.
 */
public class SystemLogMessage implements Serializable {

    /**
     * Fixed at 1, so entries written before a field was added still deserialize, with that field
     * null.
     */
    private static final long serialVersionUID = 1L;

    private String application;
    private String firmPrefix;
    private String organId;
    private String pageUrl;
    private String serviceName;
    private String serviceType;
    private String username;
    private String fullname;
    /**
     * Browser and deviceType are kept apart from the raw user agent, and nothing here derives them
     * from it, so a caller that sets only the user agent leaves both null.
     */
    private String userAgent;
    /**
     * Stored as given, with no format check.
     */
    private String remoteAddress;
    private String browser;
    private String deviceType;
    /**
     * Held by reference: getJson returns this same object, and changes to it show in the entry.
     */
    private JSONObject json;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getFirmPrefix() {
        return firmPrefix;
    }

    public void setFirmPrefix(String firmPrefix) {
        this.firmPrefix = firmPrefix;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
