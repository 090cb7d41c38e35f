/*
 * Mutable bean holding a content string for a keyword and an ownercode, with a usage count and a
 * uuid.
 */
package com.inet.xportal.nosql.web.model;

public class SmartSuggestion {
    private String uuid;
    /**
     * keyword and ownercode default to the literal "_##" rather than null, and usage starts at 1,
     * not 0, so fresh instances already carry these values before any setter runs.
     */
    private String keyword = "_##";
    private String ownercode = "_##";
    private String content;
    private int usage = 1;
    
    public String getUuid() {
        return uuid;
    }
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    
    public String getKeyword() {
        return keyword;
    }
    public void setKeyword( String keyword ) {
        this.keyword = keyword;
    }
    public String getOwnercode() {
        return ownercode;
    }
    public void setOwnercode( String ownercode ) {
        this.ownercode = ownercode;
    }
    
    public String getContent() {
        return content;
    }
    public void setContent( String content ) {
        this.content = content;
    }
    public int getUsage() {
        return usage;
    }
    public void setUsage( int usage ) {
        this.usage = usage;
    }
    
}
