/*
 * Extends FileDTO with the data of one stored version: project, usercode and fullname strings, a
 * numeric verison, notes, and a JSONObject of metadata. The modified timestamp is filled when the
 * object is constructed, so an instance carries its build time unless setModified overwrites it.
 * Metadata, unlike the timestamp, has no default and stays null until set.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.data.FileDTO;

import net.sf.json.JSONObject;

public class DataVersioning extends FileDTO {

    private String project;
    private String usercode;
    private String fullname;
    /**
     * Primitive long, so an unset verison reads 0 rather than null.
     */
    private long verison;
    /**
     * Epoch milliseconds from System.currentTimeMillis, taken once at construction and not
     * refreshed by any other setter.
     */
    private long modified = System.currentTimeMillis();
    private String notes;
    private JSONObject metadata;
    
    public String getProject() {
        return project;
    }
    public String getUsercode() {
        return usercode;
    }
    
    public String getFullname() {
        return fullname;
    }
    public long getVerison() {
        return verison;
    }
    
    public long getModified() {
        return modified;
    }
    public String getNotes() {
        return notes;
    }
    public JSONObject getMetadata() {
        return metadata;
    }
    
    
    public void setProject( String project ) {
        this.project = project;
    }
    public void setUsercode( String usercode ) {
        this.usercode = usercode;
    }
        
    public void setFullname( String fullname ) {
        this.fullname = fullname;
    }
    public void setVerison( long verison ) {
        this.verison = verison;
    }
    
    public void setModified( long modified ) {
        this.modified = modified;
    }
    public void setNotes( String notes ) {
        this.notes = notes;
    }
    public void setMetadata( JSONObject metadata ) {
        this.metadata = metadata;
    }
}
