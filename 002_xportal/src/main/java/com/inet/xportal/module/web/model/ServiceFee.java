/*
 * Holds one fee entry: an id, a policy id, a package flag, a price type name, a transaction id, an
 * organisation id, and start and expiry times. Each has a plain getter and setter, and the type
 * and start time are filled in when the object is built.
 */
package com.inet.xportal.module.web.model;

import com.inet.xportal.module.web.data.PriceType;

public class ServiceFee {

    private String uuid;
    private String policyID;
    private boolean servicePackage = false;
    /**
     * Stores the enum constant's name as a string, so setType accepts any text, not only PriceType
     * names.
     */
    private String type = PriceType.YEARLY.name();
    private String transactionID;
    private String organId;
    /**
     * Set to the current time in epoch milliseconds at construction. An instance created only to
     * load saved data carries that construction time until setPaidStarted replaces it.
     */
    private long paidStarted = System.currentTimeMillis();
    /**
     * Starts at 0. Nothing here relates it to paidStarted or checks that it comes later.
     */
    private long paidExpired = 0L;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPolicyID() {
        return policyID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public boolean isServicePackage() {
        return servicePackage;
    }

    public void setServicePackage(boolean servicePackage) {
        this.servicePackage = servicePackage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public long getPaidStarted() {
        return paidStarted;
    }

    public void setPaidStarted(long paidStarted) {
        this.paidStarted = paidStarted;
    }

    public long getPaidExpired() {
        return paidExpired;
    }

    public void setPaidExpired(long paidExpired) {
        this.paidExpired = paidExpired;
    }

}
