/*
 * Mutable bean for one FAQ category record; each accessor reads or replaces one field directly,
 * with no validation.
 */
package com.inet.xportal.cms.web.model;

/**
 * A FAQ category of a firm.
 */
public class FQACategoryModel {
    private String uuid;
    private String firm;
    private String language;
    private String name;
    /**
     * Stored alongside uuid as a second identifier; nothing here keeps it unique or derives it
     * from name.
     */
    private String code;
    private String group;
    /**
     * Defaults to 0 until set; the class never fills it with the current time.
     */
    private long created;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
