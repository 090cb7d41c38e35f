/*
 * Bean for one procedure row keyed by uuid and scoped to organId. Every member is a plain getter
 * or setter with no checks, and nothing here ties procedureID to procedureName.
 */
package com.inet.xportal.framecore.model;

/**
 * A procedure offered by an organization: local, or synced from the gateway (expway true); stored in "expway-firm-procedure".
 */
public class FirmProcedure {

    private String uuid;
    private String organId;
    private String procedureID;
    private String procedureName;
    private String industry;
    /**
     * Boxed Integer, so it stays null when not given. Auto-unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer maxTimeWait;
    /**
     * Both flags are primitive booleans defaulting to false. A new procedure therefore counts as
     * local, and postOffice is off until setPostOffice(true) is called.
     */
    private boolean expway;
    private boolean postOffice;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getProcedureID() {
        return procedureID;
    }

    public void setProcedureID(String procedureID) {
        this.procedureID = procedureID;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public Integer getMaxTimeWait() {
        return maxTimeWait;
    }

    public void setMaxTimeWait(Integer maxTimeWait) {
        this.maxTimeWait = maxTimeWait;
    }

    public boolean isExpway() {
        return expway;
    }

    public void setExpway(boolean expway) {
        this.expway = expway;
    }

    public boolean isPostOffice() {
        return postOffice;
    }

    public void setPostOffice(boolean postOffice) {
        this.postOffice = postOffice;
    }
}
