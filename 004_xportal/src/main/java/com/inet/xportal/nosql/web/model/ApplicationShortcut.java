/*
 * Plain data holder pairing an identifier with an application name, icon, widget id and service
 * name. Each field is a String read and written only through its own getter and setter, with no
 * checks, so any field may be null until set.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Shortcut of an application on the launcher: icon, widget and the data service giving its data.
 */
public class ApplicationShortcut {
    /**
     * Null until setUuid is called; nothing in this class generates it.
     */
    private String uuid;
    private String application;
    private String icon;
    private String widgetID;
    private String service;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication( String application ) {
        this.application = application;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon( String icon ) {
        this.icon = icon;
    }

    public String getWidgetID() {
        return widgetID;
    }

    public void setWidgetID( String widgetID ) {
        this.widgetID = widgetID;
    }

    public String getService() {
        return service;
    }

    public void setService( String service ) {
        this.service = service;
    }
}
