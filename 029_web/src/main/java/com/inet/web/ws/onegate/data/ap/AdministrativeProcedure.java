/*
 * One search hit in AdministrativeProcedureResultSet, which
 * AdministrativeProcedureWebServiceClient.search returns. The long type of its id matches the
 * argument that loadAdministrativeProcedureDetail and loadeFormContent take. Each property is a
 * plain getter/setter pair with no checks.
 */
package com.inet.web.ws.onegate.data.ap;

/**
 * An administrative procedure of a one-gate catalogue.
 */
public class AdministrativeProcedure {

    /**
     * Primitive long, so a procedure whose id was never set reads as 0.
     */
    private long id;
    private String name;
    private String department;
    private String field;
    /**
     * Kept as a plain string; nothing here checks its form, and it stays null until set.
     */
    private String eformUUID;
    private String agency;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getEformUUID() {
        return eformUUID;
    }

    public void setEformUUID(String eformUUID) {
        this.eformUUID = eformUUID;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }
}
