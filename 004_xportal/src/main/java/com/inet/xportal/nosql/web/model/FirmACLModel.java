/*
 * Bean holding a firm's named entry with a description, a prefix, the application contexts it
 * covers and a list of map strings. Jackson ignores unknown JSON properties on it. Both lists
 * start empty, and their getters return the stored list itself, so edits made through a getter
 * change this object. The setters replace the list and accept null.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/**
 * An access control list of a firm.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FirmACLModel {

    private String uuid;
    private String name;
    private String description;
    private String prefix;
    private String firmContext;
    private List<String> appContext = new ArrayList<String>();
    /**
     * Entries are plain strings; nothing here checks that they match anything or that they are
     * unique.
     */
    private List<String> maps = new ArrayList<String>();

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

    public String getDescription() {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix( String prefix ) {
        this.prefix = prefix;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public List<String> getAppContext() {
        return appContext;
    }

    public void setAppContext( List<String> appContext ) {
        this.appContext = appContext;
    }

    public List<String> getMaps() {
        return maps;
    }

    public void setMaps( List<String> maps ) {
        this.maps = maps;
    }

}
