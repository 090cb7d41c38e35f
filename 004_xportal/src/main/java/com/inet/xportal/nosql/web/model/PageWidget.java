/*
 * Mutable bean that pairs a pageID with a widgetID under its own uuid. Nothing here checks that
 * either ID exists, and all three fields stay null until they are set.
 */
package com.inet.xportal.nosql.web.model;

public class PageWidget {

    private String uuid;
    private String pageID;
    private String widgetID;
    
    public String getUuid() {
        return uuid;
    }
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    
    public String getPageID() {
        return pageID;
    }
    public void setPageID( String pageID ) {
        this.pageID = pageID;
    }
    
    public String getWidgetID() {
        return widgetID;
    }
    public void setWidgetID( String widgetID ) {
        this.widgetID = widgetID;
    }
}
