/*
 * Each setter stores its argument as given and each getter returns it. Nothing enforces that
 * prefix or name is non-null, or unique within a site.
 */
package com.inet.xportal.service.web.model;

/**
 * A service category of a site, known by its prefix and name.
 */
public class ServiceCategoryModel {

    /**
     * uuid stays null until setUuid is called, because no identifier is generated here.
     */
    private String uuid;
    private String site;
    private String prefix;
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

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
