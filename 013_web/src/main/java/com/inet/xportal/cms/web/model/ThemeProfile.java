/*
 * Mutable bean for one site profile; accessors read or replace fields directly, without checks.
 */
package com.inet.xportal.cms.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A site profile: its theme application and the plugin application of each area.
 */
public class ThemeProfile {
    private String uuid;
    private String code;
    private String theme;
    /**
     * Starts as an empty HashMap keyed by area, so each area has at most one plugin and get
     * returns null for an area with none; the getter returns the live map.
     */
    private Map<String, String> plugins = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public Map<String, String> getPlugins() {
        return plugins;
    }

    public void setPlugins(Map<String, String> plugins) {
        this.plugins = plugins;
    }
}
