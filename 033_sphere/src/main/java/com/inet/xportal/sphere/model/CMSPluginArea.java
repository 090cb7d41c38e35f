/*
 * Links a theme area to a plugin and carries that plugin's types and keys. Accessors store and
 * return references directly, with no copying.
 */
package com.inet.xportal.sphere.model;

import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

public class CMSPluginArea {

    private String uuid;
    private String theme;
    private String area;
    private String plugin;
    /**
     * pluginTypes starts as an empty list while pluginKeys starts null. Readers therefore need a
     * null check for the keys, and for the types only if setPluginTypes stored null.
     */
    private List<String> pluginTypes = new ArrayList<String>();
    private JSONObject pluginKeys;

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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public List<String> getPluginTypes() {
        return pluginTypes;
    }

    public void setPluginTypes(List<String> pluginTypes) {
        this.pluginTypes = pluginTypes;
    }

    public JSONObject getPluginKeys() {
        return pluginKeys;
    }

    public void setPluginKeys(JSONObject pluginKeys) {
        this.pluginKeys = pluginKeys;
    }
}
