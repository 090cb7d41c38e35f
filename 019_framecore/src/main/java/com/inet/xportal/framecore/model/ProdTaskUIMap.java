/*
 * Bean binding one procedure of an organ to a task UI reference and a workflow graph ID. All
 * members are plain getters and setters over strings that start null.
 */
package com.inet.xportal.framecore.model;

/**
 * The task UI form and workflow graph bound to a procedure of an organization; stored in "expway-procedure-task".
 */
public class ProdTaskUIMap {

    private String uuid;
    private String organId;
    private String procedureID;
    /**
     * Held as a copy beside procedureID. This class does not refresh it when the procedure itself
     * changes.
     */
    private String procedureName;
    private String taskUI;
    private String graphID;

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

    public String getTaskUI() {
        return taskUI;
    }

    public void setTaskUI(String taskUI) {
        this.taskUI = taskUI;
    }

    public String getGraphID() {
        return graphID;
    }

    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }
}
