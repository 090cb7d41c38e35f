/*
 * Extends FileDTO with a theme name and a modified timestamp, and lets Jackson skip unknown JSON
 * properties.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.inet.xportal.nosql.web.data.FileDTO;

@JsonIgnoreProperties(ignoreUnknown=true)
public class JavaScriptModel extends FileDTO {

    /**
     * An instance never set from data reports theme ALL and modified 0.
     */
    private String theme = "ALL";
    private long modified = 0;
    
    public String getTheme() {
        return theme;
    }
    public void setTheme( String theme ) {
        this.theme = theme;
    }
    public long getModified() {
        return modified;
    }
    public void setModified( long modified ) {
        this.modified = modified;
    }
    
}
