/*
 * Form record of a firm, linked to that firm by firmID. AdministrativeFormRemoteModel extends it
 * to show a remote procedure, and its constructor fills only uuid, firmID, name, department and
 * industry through these setters. Each property is a plain getter/setter pair with no checks.
 */
package com.inet.xportal.service.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An administrative form of a firm; attachments maps the stored file ids to their file names.
 */
public class AdministrativeFormModel {

    private String uuid;
    private String firmID;
    private String name;
    private String department;
    private String industry;
    /**
     * Free text. The constructor of the remote subtype never sets it, so it stays null there
     * unless setDetail is called.
     */
    private String detail;
    /**
     * Starts as an empty HashMap, so getAttachments is not null until setAttachments replaces it.
     * The live map is returned, so changes a caller makes show up here. Each file id maps to one
     * name, so putting ("a","x.pdf") and then ("a","y.pdf") leaves only y.pdf.
     */
    private Map<String, String> attachments = new HashMap<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirmID() {
        return firmID;
    }

    public void setFirmID(String firmID) {
        this.firmID = firmID;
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

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Map<String, String> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, String> attachments) {
        this.attachments = attachments;
    }
}
