/*
 * Mutable bean for one link record; every accessor reads or replaces one field directly, with no
 * validation of href or position.
 */
package com.inet.xportal.cms.web.model;

/**
 * A link of a firm site, grouped and ordered by position.
 */
public class CMSLinkModel {
    private String uuid;
    private String site;
    private String firm;
    private String language;
    private String type;
    private String group;
    private String name;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL or makes it absolute.
     */
    private String href;
    /**
     * Defaults to 0, so links never given a position all share 0; the class does not sort or
     * renumber, so any ordering by this value happens outside it.
     */
    private int position;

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
