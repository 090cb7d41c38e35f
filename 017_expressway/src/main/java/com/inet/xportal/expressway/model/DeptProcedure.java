/*
 * A mutable holder linking a profile to a procedure, with the procedure's name and industry. All
 * fields are strings that stay null until set, and no lookup or check is done here.
 */
package com.inet.xportal.expressway.model;

public class DeptProcedure {

    private String uuid;
    private String profileID;
    /**
     * Kept apart from procedureName, so setting one never updates the other.
     */
    private String procedureID;
    private String procedureName;
    private String industry;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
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
}
