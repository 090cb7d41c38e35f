/*
 * Extends ScriptData with an identifier, a site and a widget id. Script fields come from the
 * superclass; these three strings only record where the script belongs.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.web.data.ScriptData;

/**
 * UI script of a widget of a site.
 */
public class ScriptDataModel extends ScriptData {
    private String uuid;
    private String site;
    private String widgetID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getSite() {
        return site;
    }

    public void setSite( String site ) {
        this.site = site;
    }

    public String getWidgetID() {
        return widgetID;
    }

    public void setWidgetID( String widgetID ) {
        this.widgetID = widgetID;
    }
}
