/*
 * Links one username to one eventID as a plain bean of three String fields with getters and
 * setters.
 */
package com.inet.xportal.thesis.model;

/**
 * A user's membership of an event source, in "prediction-source-member".
 */
public class EventSrcMember {

    private String uuid;
    private String username;
    private String eventID;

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

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

}
