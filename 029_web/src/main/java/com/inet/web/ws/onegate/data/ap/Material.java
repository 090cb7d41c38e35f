/*
 * One attachment entry inside AdministrativeProcedureDetail, made of three plain strings. Name and
 * extension are stored separately, and nothing here joins them.
 */
package com.inet.web.ws.onegate.data.ap;

/**
 * A material (form, template file) attached to a procedure.
 */
public class Material {

    /**
     * Stays null until set, and no format check is made.
     */
    private String uuid;
    private String name;
    private String extension;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
