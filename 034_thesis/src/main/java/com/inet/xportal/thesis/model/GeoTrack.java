/*
 * Holds one tracked point as a plain bean: a source id, a time and two coordinates, with getters
 * and setters only.
 */
package com.inet.xportal.thesis.model;

/**
 * One tracked position of a GeoConfig source, with its time in epoch milliseconds.
 */
public class GeoTrack {

    private String uuid;
    private String source;
    /**
     * A primitive, so it reads 0 until it is set.
     */
    private long time;
    /**
     * Boxed Double, so a point can have no latitude or longitude (null), unlike time.
     */
    private Double latitude;
    private Double longitude;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
