/*
 * Plain mutable bean of seven strings, uuid, organId, application, pluginID, pluginName, theme and
 * area, with no defaults, so each starts null.
 */
package com.inet.xportal.module.web.model;

/**
 * A custom plugin of a firm placed in an area of a theme.
 */
public class PluginAsset {

    private String uuid;
    private String organId;
    private String application;
    /**
     * pluginID and pluginName are set separately, so nothing here keeps the name matching the id.
     */
    private String pluginID;
    private String pluginName;
    /**
     * theme and area are independent strings; nothing here checks that the area belongs to the
     * theme, so any pair is accepted.
     */
    private String theme;
    private String area;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getPluginID() {
        return pluginID;
    }

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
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

}
