/*
 * Adds a widgetID string to the fields inherited from PagePluginMaster; the empty constructor
 * leaves widgetID null.
 */
package com.inet.xportal.nosql.web.model;

public class PagePlugin extends PagePluginMaster {

    private String widgetID;

    public PagePlugin() {
    }

    public String getWidgetID() {
        return widgetID;
    }

    public void setWidgetID( String widgetID ) {
        this.widgetID = widgetID;
    }
}
