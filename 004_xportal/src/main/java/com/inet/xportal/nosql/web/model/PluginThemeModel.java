/*
 * Bean for a named theme under a module with a long modified value. That value stays 0 until set,
 * and the class neither stamps nor compares it.
 */
package com.inet.xportal.nosql.web.model;

/**
 * A plugin theme of a module.
 */
public class PluginThemeModel {
    private String uuid;
    private String module;
    private String name;
    /**
     * Primitive long; setModified stores any value, negatives included.
     */
    private long modified;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getModule() {
        return module;
    }

    public void setModule( String module ) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public long getModified() {
        return modified;
    }

    public void setModified( long modified ) {
        this.modified = modified;
    }
}
