/*
 * Bean tying a provider and application to a theme, an area and a page id. Each is a plain String
 * that is null until set. The class itself does not prevent two placements with the same page and
 * area, or check any combination of fields.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Placement of a plugin widget on a page: provider, application, theme, area and page.
 */
public class PagePluginMaster {
    private String uuid;
    private String provider;
    private String application;
    private String theme;
    private String area;
    /**
     * Kept as a bare string; no page object is resolved from it here.
     */
    private String pageID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider( String provider ) {
        this.provider = provider;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication( String application ) {
        this.application = application;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme( String theme ) {
        this.theme = theme;
    }

    public String getArea() {
        return area;
    }

    public void setArea( String area ) {
        this.area = area;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID( String pageID ) {
        this.pageID = pageID;
    }
}
