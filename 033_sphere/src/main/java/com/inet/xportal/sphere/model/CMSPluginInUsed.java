/*
 * Plain holder recording that a named plugin is used in a theme, under a uuid; all three fields
 * start null and the accessors read and write them directly, with no checks.
 */
package com.inet.xportal.sphere.model;

/**
 * A plugin applied in a theme (stored by CMSPluginInUsedBO as theme+pluginName).
 */
public class CMSPluginInUsed {

    private String uuid;
    private String theme;
    private String pluginName;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
}
