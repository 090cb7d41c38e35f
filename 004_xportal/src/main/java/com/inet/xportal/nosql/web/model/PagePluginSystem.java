/*
 * Mutable bean of four strings: uuid, widgetID, preview and systemWidgetID, each null until set.
 * Its only superclass is Object and nothing in its code refers to PagePlugin, so any pairing of
 * widgetID with systemWidgetID is made by the callers that fill it.
 */
package com.inet.xportal.nosql.web.model;

public class PagePluginSystem {
    
    private String uuid;
    private String widgetID;
    private String preview;
    private String systemWidgetID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getWidgetID() {
        return widgetID;
    }

    public void setWidgetID( String widgetID ) {
        this.widgetID = widgetID;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview( String preview ) {
        this.preview = preview;
    }

    public String getSystemWidgetID() {
        return systemWidgetID;
    }

    public void setSystemWidgetID( String systemWidgetID ) {
        this.systemWidgetID = systemWidgetID;
    }

    

}
