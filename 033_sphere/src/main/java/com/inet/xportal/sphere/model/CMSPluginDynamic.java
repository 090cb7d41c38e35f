/*
 * Holds a plugin placed in an area, identified by firm, theme, page and area fields, together with
 * its types, keys, key types, content and assets. Accessors store and return references directly,
 * so the lists, maps and JSON objects handed out are live.
 */
package com.inet.xportal.sphere.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

public class CMSPluginDynamic {

    private String uuid;
    private String firm;
    private String theme;
    private String page;
    private String area;
    private String plugin;
    private List<String> pluginTypes = new ArrayList<String>();
    /**
     * pluginKeys and keyTypes start null, whereas content starts as an empty JSONObject. Code
     * reading keys must check for null first, while content can be read at once.
     */
    private JSONObject pluginKeys;
    private JSONObject keyTypes;
    /**
     * dynproperty defaults to false.
     */
    private boolean dynproperty;
    private JSONObject content = new JSONObject();
    /**
     * asset maps a string to a list of strings and starts empty. Its inner lists come from whoever
     * fills the map, and getAsset returns the live map.
     */
    private Map<String, List<String>> asset = new HashMap<String, List<String>>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirm() {
        return firm;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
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

    public JSONObject getKeyTypes() {
        return keyTypes;
    }

    public void setKeyTypes(JSONObject keyTypes) {
        this.keyTypes = keyTypes;
    }

    public boolean isDynproperty() {
        return dynproperty;
    }

    public void setDynproperty(boolean dynproperty) {
        this.dynproperty = dynproperty;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public Map<String, List<String>> getAsset() {
        return asset;
    }

    public void setAsset(Map<String, List<String>> asset) {
        this.asset = asset;
    }
}
