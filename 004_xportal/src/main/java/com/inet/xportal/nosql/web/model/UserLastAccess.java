/*
 * Mutable bean recording, under a uuid, a username together with a device, a webContext and a
 * pageUri, plus a trackable flag. Nothing here fills these from a request or a clock, so callers
 * set every field. trackable reads false until setTrackable(true) is called.
 */
package com.inet.xportal.nosql.web.model;

public class UserLastAccess {
    private String uuid;
    private String device;
    // if false, skip tracking
    private boolean trackable = false;
    private String webContext;
    /**
     * Held as raw strings; no normalisation of the URI or context is done here.
     */
    private String pageUri;    
    private String username;
    
    public String getUuid() {
        return uuid;
    }    
    public String getDevice() {
        return device;
    }
    public boolean isTrackable() {
        return trackable;
    }
    public String getWebContext() {
        return webContext;
    }
    public String getPageUri() {
        return pageUri;
    }
    public String getUsername() {
        return username;
    }
    
    
    
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    public void setDevice( String device ) {
        this.device = device;
    }
    public void setTrackable( boolean trackable ) {
        this.trackable = trackable;
    }
    public void setWebContext( String webContext ) {
        this.webContext = webContext;
    }
    public void setPageUri( String pageUri ) {
        this.pageUri = pageUri;
    }
    public void setUsername( String username ) {
        this.username = username;
    }
    
}
