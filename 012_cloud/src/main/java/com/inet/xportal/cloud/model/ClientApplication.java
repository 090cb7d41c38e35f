/*
 * Mutable bean pairing an identifier, a context and a cloud domain with two int limits, quotation
 * and maxTotalAllowed. Accessors copy values straight in and out with no range check, so zero or
 * negative limits are stored as given.
 */
package com.inet.xportal.cloud.model;

/**
 * A client application (web context of a cloud domain) with its quotation and upload limit.
 */
public class ClientApplication {

    private String uuid;
    private String context;
    private String cloudDomain;
    /**
     * Both int limits default to 0 on a new object until they are set.
     */
    private int quotation;
    private int maxTotalAllowed;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getCloudDomain() {
        return cloudDomain;
    }

    public void setCloudDomain(String cloudDomain) {
        this.cloudDomain = cloudDomain;
    }

    public int getQuotation() {
        return quotation;
    }

    public void setQuotation(int quotation) {
        this.quotation = quotation;
    }

    public int getMaxTotalAllowed() {
        return maxTotalAllowed;
    }

    public void setMaxTotalAllowed(int maxTotalAllowed) {
        this.maxTotalAllowed = maxTotalAllowed;
    }

}
