/*
 * Mutable bean for one category record; each accessor reads or replaces one field directly, with
 * no validation, so every field is null until set.
 */
package com.inet.xportal.cms.web.model;

/**
 * A news category of a firm, within a group and a language.
 */
public class CMSCategoryModel {
    private String uuid;
    private String site;
    private String firm;
    /**
     * Stored as a plain string with no check against any group list; nothing here enforces that a
     * name is unique within a firm, group or language.
     */
    private String group;
    private String language;
    private String name;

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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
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
}
