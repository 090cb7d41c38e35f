/*
 * Describes one form: its uuid and name, four flags, desktop and mobile content, two script
 * strings and a map of data services keyed by string. Every member is a plain field with a getter
 * and setter. The flags default to false and the map starts empty.
 */
package com.inet.xportal.nosql.web.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A form of the application: its template content (and mobile content), scripts and the data services run before it.
 */
public class ApplicationForm {
    private String uuid;
    private String name;
    /**
     * The four flags all start false until their setters change them.
     */
    private boolean aplication;
    private boolean expired;
    private boolean mobile;
    private boolean attachment;
    /**
     * content and mcontent are separate strings; nothing here falls back from one to the other
     * when mcontent is null.
     */
    private String content;
    private String mcontent;
    private String jsfunction;
    private String jsmask;
    /**
     * A HashMap keeps no order, so iterating dataservices gives the services in no defined order.
     * Keys are unique, so putting the same key twice keeps only the last value.
     */
    private Map<String, String> dataservices = new HashMap<String, String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public boolean isAplication() {
        return aplication;
    }

    public void setAplication( boolean aplication ) {
        this.aplication = aplication;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired( boolean expired ) {
        this.expired = expired;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile( boolean mobile ) {
        this.mobile = mobile;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment( boolean attachment ) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent( String content ) {
        this.content = content;
    }

    public String getMcontent() {
        return mcontent;
    }

    public void setMcontent( String mcontent ) {
        this.mcontent = mcontent;
    }

    public String getJsfunction() {
        return jsfunction;
    }

    public void setJsfunction( String jsfunction ) {
        this.jsfunction = jsfunction;
    }

    public String getJsmask() {
        return jsmask;
    }

    public void setJsmask( String jsmask ) {
        this.jsmask = jsmask;
    }

    /**
     * Returns the live map, not a copy, so changes made through it apply to this form.
     */
    public Map<String, String> getDataservices() {
        return dataservices;
    }

    public void setDataservices( Map<String, String> dataservices ) {
        this.dataservices = dataservices;
    }
}
