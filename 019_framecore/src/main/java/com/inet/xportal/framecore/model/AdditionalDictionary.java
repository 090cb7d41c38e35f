/*
 * A data holder for one dictionary entry tied to an organization and a procedure, pairing a field
 * name with a brief text under its own uuid. No method checks or links the values. Each one is
 * read and replaced directly through its getter and setter.
 */
package com.inet.xportal.framecore.model;

public class AdditionalDictionary {

    private String uuid;
    private String organId;
    private String procedureID;
    private String fieldName;
    private String brief;
    /**
     * Starts false, so an entry counts as non-system unless setSystem(true) is called.
     */
    private boolean system = false;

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

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }
}
