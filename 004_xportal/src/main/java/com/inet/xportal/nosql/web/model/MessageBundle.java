/*
 * Minimal bean of an identifier and a language string, both null until set; it holds no messages
 * itself.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Message bundle of a language.
 */
public class MessageBundle {
    private String uuid;
    private String language;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }
}
