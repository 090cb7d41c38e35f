/*
 * Carries the fields of one logged request: who sent it, which page and query, from which address
 * and client, and when. Every accessor only stores or returns its field, so nulls and unset
 * numbers (zero) pass through unchanged.
 */
package com.inet.xportal.analysis.web.model;

/**
 * One logged request of a web context.
 */
public class RequestLogModel {

    private String uuid;

    private String webContext;

    private String username;

    private String remoteAddress;

    private String pageUri;

    private String referer;

    private String queryString;

    private String userAgent;

    /**
     * An int, unlike the long requestTime. This class does not fix its unit, so the code that
     * writes it and the code that reads it must agree on one.
     */
    private int processTime;

    /**
     * A long, so it can hold an epoch-millisecond timestamp. It defaults to 0 when never set.
     */
    private long requestTime;

    /**
     * Latitude and longitude are floats, which keep about seven significant digits. Both default
     * to 0.0 when unset, and 0.0 is also a valid coordinate, so an unset position and a real zero
     * look the same.
     */
    private float latitude;

    private float longitude;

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

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getPageUri() {
        return pageUri;
    }

    public void setPageUri(String pageUri) {
        this.pageUri = pageUri;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public int getProcessTime() {
        return processTime;
    }

    public void setProcessTime(int processTime) {
        this.processTime = processTime;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
