/*
 * Bean mapping a site and code to a link string under a mode and module name. All six fields are
 * Strings with no checks or defaults. Nothing here enforces that a site and code pair is unique,
 * or that the link is a valid path.
 */
package com.inet.xportal.nosql.web.model;

/**
 * A link (html page) of a site page, by code and mode.
 */
public class PageLink {
    private String uuid;
    private String siteID;
    private String code;
    private String link;
    private String mode;
    private String module;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID( String siteID ) {
        this.siteID = siteID;
    }

    public String getCode() {
        return code;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public String getLink() {
        return link;
    }

    public void setLink( String link ) {
        this.link = link;
    }

    public String getMode() {
        return mode;
    }

    public void setMode( String mode ) {
        this.mode = mode;
    }

    public String getModule() {
        return module;
    }

    public void setModule( String module ) {
        this.module = module;
    }
}
