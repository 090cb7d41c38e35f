/*
 * Bean holding one content String for a tile id and language, plus an identifier. Nothing here
 * enforces a single entry per tile and language pair, and the content is stored verbatim.
 */
package com.inet.xportal.nosql.web.model;

/**
 * Dynamic content of a tile in a language.
 */
public class WidgetDynmaic {
    private String uuid;
    private String tileID;
    private String language;
    private String content;

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getTileID() {
        return tileID;
    }

    public void setTileID( String tileID ) {
        this.tileID = tileID;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage( String language ) {
        this.language = language;
    }

    public String getContent() {
        return content;
    }

    public void setContent( String content ) {
        this.content = content;
    }
}
