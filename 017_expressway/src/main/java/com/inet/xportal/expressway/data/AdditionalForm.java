/*
 * Holds one form field requested from an organization: the organization's ID, name and address,
 * the request and field it belongs to, a brief, and two epoch-millisecond timestamps. Two forms
 * count as the same when they share organization ID and field name. The other fields play no part
 * in equality, so a set keeps one entry per organization and field.
 */
package com.inet.xportal.expressway.data;

public class AdditionalForm {

    private String orgID;

    private String orgName;
    private String orgAddress;

    private String requestID;
    private String fieldName;
    private String brief;

    /**
     * Set to the construction time in epoch milliseconds. submitted starts at 0 and keeps that
     * value until setSubmitted changes it.
     */
    private long requested = System.currentTimeMillis();
    private long submitted = 0;


    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgAddress() {
        return orgAddress;
    }

    public void setOrgAddress(String orgAddress) {
        this.orgAddress = orgAddress;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public long getRequested() {
        return requested;
    }

    public void setRequested(long requested) {
        this.requested = requested;
    }

    public long getSubmitted() {
        return submitted;
    }

    public void setSubmitted(long submitted) {
        this.submitted = submitted;
    }


    /**
     * Hashes only fieldName and orgID, the two fields equals compares, so equal forms share a
     * hash. A null field adds 0. For example, with both null the result goes 1, then 31*1+0 = 31,
     * then 31*31+0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
        result = prime * result + ((orgID == null) ? 0 : orgID.hashCode());
        return result;
    }

    /**
     * Matches orgID and fieldName, each compared so that null equals only null. requestID, brief,
     * requested and submitted are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AdditionalForm))
            return false;

        AdditionalForm af = (AdditionalForm) obj;
        return (af.orgID == null ? orgID == null : af.orgID.equals(orgID))
                && (af.fieldName == null ? fieldName == null : af.fieldName.equals(fieldName));
    }


}
