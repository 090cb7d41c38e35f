/*
 * Describes the stored form of one site resource as mutable state. Its fields are independent.
 * Modified and version are primitives that read 0 until set, while description, theme and region
 * are optional text that stays null unless a caller sets it.
 */
package com.inet.xportal.web.model;

import java.io.Serializable;

/**
 * A deployed site resource (page, widget, theme, script, message bundle): its site, uuid, module, name, template text and version.
 */
public class TWPDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String site;
    private String uuid;
    private String module;
    private String name;
    private String template;
    /**
     * No unit is fixed here; the value is kept exactly as the caller set it.
     */
    private long modified;
    /**
     * Nothing here raises it on change, so the caller that saves a new template must set the next
     * version itself.
     */
    private int version;

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Declared after the accessors but still an ordinary instance field, so its place in the file
     * does not change its behaviour.
     */
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Neither field is read by any method here; both only pass through their getters and setters.
     */
    private String theme;
    private String region;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
