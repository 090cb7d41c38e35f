/*
 * Bean for a named widget of a site and module, holding its content as one String along with a web
 * path, an entry path and a widgetRefUUID that points at another record by id. All eight fields
 * are Strings with no defaults, so each is null until set.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Custom widget of a site module.
 */
public class WidgetCustom {
    private String uuid;
    private String site;
    private String module;
    private String name;
    /**
     * Stored whole as given; no size limit or escaping is applied here.
     */
    private String content;
    private String webPath;
    private String entryPath;
    /**
     * Only an id string; the referenced record is neither loaded nor checked here.
     */
    private String widgetRefUUID;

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

    public String getModule() {
        return module;
    }

    public void setModule( String module ) {
        this.module = module;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath( String webPath ) {
        this.webPath = webPath;
    }

    public String getEntryPath() {
        return entryPath;
    }

    public void setEntryPath( String entryPath ) {
        this.entryPath = entryPath;
    }

    public String getWidgetRefUUID() {
        return widgetRefUUID;
    }

    public void setWidgetRefUUID( String widgetRefUUID ) {
        this.widgetRefUUID = widgetRefUUID;
    }
}
