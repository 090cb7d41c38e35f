package com.inet.xportal.thesis.model;

/**
 * Marks a user as trackable; its uuid is the source of the stored GeoTrack points.
 */
public class GeoConfig {

    private String uuid;
    private String username;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
