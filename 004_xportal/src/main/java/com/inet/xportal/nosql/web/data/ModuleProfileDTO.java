/*
 * Serializable holder for a deployed module's profile: uuid, name, category, sites, home icon,
 * logo, plugin and a modified stamp. It defines no equality of its own, so two profiles compare by
 * reference.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;

/**
 * Profile of a deployed module.
 */
public class ModuleProfileDTO implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String uuid;
    private String name;
    private String category;
    /**
     * A single string; this class imposes no format on it.
     */
    private String sites;
    private String homeicon;
    private String logo;
    private String plugin;
    /**
     * A long left at 0 until set; nothing in this class fixes its unit.
     */
    private long modified;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory( String category ) {
        this.category = category;
    }

    public String getSites() {
        return sites;
    }

    public void setSites( String sites ) {
        this.sites = sites;
    }

    public String getHomeicon() {
        return homeicon;
    }

    public void setHomeicon( String homeicon ) {
        this.homeicon = homeicon;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo( String logo ) {
        this.logo = logo;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin( String plugin ) {
        this.plugin = plugin;
    }

    public long getModified() {
        return modified;
    }

    public void setModified( long modified ) {
        this.modified = modified;
    }
}
