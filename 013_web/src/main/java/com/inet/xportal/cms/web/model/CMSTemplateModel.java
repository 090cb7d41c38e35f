/*
 * Mutable bean for one template record; each accessor reads or replaces one field directly, and no
 * field is derived from another.
 */
package com.inet.xportal.cms.web.model;

/**
 * A named content template of a firm.
 */
public class CMSTemplateModel {
    private String uuid;
    private String site;
    private String firm;
    private String type;
    private String name;
    /**
     * Holds the template body as a plain string, null until set; nothing here parses, escapes or
     * fills in its text.
     */
    private String message;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
