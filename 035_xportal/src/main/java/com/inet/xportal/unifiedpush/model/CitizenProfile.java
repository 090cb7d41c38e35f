/*
 * Bean linking one device, identified by variant, device type and device token, to a list of
 * ticket ids.
 */
package com.inet.xportal.unifiedpush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticket ids followed by one device (variant and device token), stored in "unified-ticket-profile".
 */
public class CitizenProfile {

    private String uuid;
    private String variantID;
    private String deviceType;
    private String deviceToken;
    /**
     * Starts as an empty list, so a new profile follows no tickets rather than holding null. The
     * list allows duplicate ids and keeps insertion order. setTickets replaces it by reference, so
     * a null passed there makes getTickets return null.
     */
    private List<String> tickets = new ArrayList<>();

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

    public List<String> getTickets() {
        return tickets;
    }

    public void setTickets(List<String> tickets) {
        this.tickets = tickets;
    }
}
