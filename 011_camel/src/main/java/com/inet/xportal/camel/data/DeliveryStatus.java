/*
 * Mutable holder of three string fields stored as given with no checks; each starts null until
 * set, so readers must handle unset values.
 */
package com.inet.xportal.camel.data;

public class DeliveryStatus {

    private String profileID;
    private String status;
    private String reason;

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
