/*
 * Bean whose only state is the session uuid, read and written through its getter and setter.
 */
package com.inet.xportal.unifiedmedia.model;

/**
 * Media conference session record.
 */
public class ConferenceSession {

    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
