/*
 * Pairs a client and a service with a quotation amount and the amount spent so far. Nothing here
 * compares the two or stops spending beyond the quotation.
 */
package com.inet.xportal.billing.model;

public class UserQuotation {

    private String uuid;
    private String clientID;
    private String clientName;
    /**
     * Quotation and spentAmount are both floats and carry binary rounding. Nothing keeps
     * spentAmount at or below quotation.
     */
    private float quotation;
    private float spentAmount;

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

    public float getQuotation() {
        return quotation;
    }

    public void setQuotation(float quotation) {
        this.quotation = quotation;
    }

    public float getSpentAmount() {
        return spentAmount;
    }

    public void setSpentAmount(float spentAmount) {
        this.spentAmount = spentAmount;
    }

    /**
     * Only the service id is held here; unlike BillingHistory, there is no service name.
     */
    private String serviceID;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }
}
