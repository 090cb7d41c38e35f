/*
 * Records one billing entry: which client spent how much on which service, and when. The accessors
 * only store and return their fields, with no checks.
 */
package com.inet.xportal.billing.model;

public class BillingHistory {

    private String uuid;
    private String clientID;
    private String clientName;
    /**
     * A float, so amounts carry binary rounding error. Sums over many records may drift by small
     * fractions.
     */
    private float spentAmount;
    /**
     * A long timestamp that defaults to 0 when never set.
     */
    private long transactionTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public float getSpentAmount() {
        return spentAmount;
    }

    public void setSpentAmount(float spentAmount) {
        this.spentAmount = spentAmount;
    }

    public long getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(long transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * The service fields are declared after the accessors above but behave like every other field.
     */
    private String serviceID;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    private String serviceName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
