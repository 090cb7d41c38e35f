/*
 * Bean for a named profile of a firm, with a brief and an open map of attributes keyed by String.
 * Values are typed only as Object, so readers must cast and check each entry themselves.
 */
package com.inet.xportal.nosql.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A firewall (WAF) profile of a firm; attributes hold its rule settings (maxhit, method, ...).
 */
public class DeniedProfile {
    private String uuid;
    private String firmContext;
    private String name;
    private String brief;
    /**
     * Starts as an empty HashMap, so a new profile can be filled through getAttributes() without a
     * null check. setAttributes replaces the whole map and may store null.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief( String brief ) {
        this.brief = brief;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes( Map<String, Object> attributes ) {
        this.attributes = attributes;
    }
}
