/*
 * Bean describing one redirect entry for a site: a frompath, a topath, a tompath and an overried
 * flag. Jackson ignores unknown JSON properties. Paths are stored as given, with no normalising
 * and no check that they differ, so a frompath equal to its topath is kept.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A redirect of a site path to another path.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RedirectMapModel {

    private String uuid;
    private String site;
    private String frompath;
    private String topath;
    private String tompath;
    /**
     * False unless set. The accessors isOverried and setOverried define the bean property name, so
     * renaming them changes the JSON key that Jackson reads and writes.
     */
    private boolean overried;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite( String site ) {
        this.site = site;
    }

    public String getFrompath() {
        return frompath;
    }

    public void setFrompath( String frompath ) {
        this.frompath = frompath;
    }

    public String getTopath() {
        return topath;
    }

    public void setTopath( String topath ) {
        this.topath = topath;
    }

    public String getTompath() {
        return tompath;
    }

    public void setTompath( String tompath ) {
        this.tompath = tompath;
    }

    public boolean isOverried() {
        return overried;
    }

    public void setOverried( boolean overried ) {
        this.overried = overried;
    }

}
