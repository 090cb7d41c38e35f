/*
 * Records one login event: the page, location, client details and time of a single user's login in
 * a web context. The getters and setters only store and return their values, so any field may be
 * null.
 */
package com.inet.xportal.analysis.web.model;

/**
 * One login of a user: the login page request with its time and location.
 */
public class UserLoginRequest {

    private String uuid;

    private String webContext;

    private String username;

    private String pageUri;

    private String country;

    private String city;

    /**
     * Browser and platform are kept as separate strings here, whereas RequestLogModel keeps the
     * raw userAgent itself.
     */
    private String browser;

    private String platform;

    /**
     * A long that defaults to 0 when unset. Nothing here fills it in, unlike AdhocAnalysisMessage,
     * which stamps its time when it is created.
     */
    private long requestTime;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPageUri() {
        return pageUri;
    }

    public void setPageUri(String pageUri) {
        this.pageUri = pageUri;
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

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
