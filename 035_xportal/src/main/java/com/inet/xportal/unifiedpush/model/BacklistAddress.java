/*
 * Bean for a blacklist entry keyed by uuid, carrying the blocked usercode and free-text notes.
 * Nothing here enforces that a usercode appears only once, so any such rule belongs to the code
 * that saves entries.
 */
package com.inet.xportal.unifiedpush.model;

/**
 * Blacklisted usercode with the admin's notes, stored in "unified-blacklist-address".
 */
public class BacklistAddress {

    private String uuid;
    private String usercode;
    private String notes;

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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
