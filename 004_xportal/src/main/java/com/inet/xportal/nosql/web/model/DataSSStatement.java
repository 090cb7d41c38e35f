/*
 * Mutable bean for a named entry owned by an organId and tied to a single role string, with a
 * brief and a uuid. Its sql part is a json-lib JSONObject rather than a string, so it holds
 * whatever key/value structure callers put there.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

import net.sf.json.JSONObject;

@DataSSFolder ( enabled = false )
public class DataSSStatement {
    private String uuid;
    private String organId;
    private String name;
    private String role;
    private String brief;
    // Starts as an empty JSONObject, so getSql is non-null on a fresh instance. getSql hands back
    // this same object, so edits through it change the statement, and setSql replaces it with the
    // caller's object.
    private JSONObject sql = new JSONObject();
    
    public String getUuid() {
        return uuid;
    }
    public String getOrganId() {
        return organId;
    }
    public String getName() {
        return name;
    }
    public String getRole() {
        return role;
    }
    public String getBrief() {
        return brief;
    }
    public JSONObject getSql() {
        return sql;
    }
    
    
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    public void setOrganId( String organId ) {
        this.organId = organId;
    }
    public void setName( String name ) {
        this.name = name;
    }
    public void setRole( String role ) {
        this.role = role;
    }
    public void setBrief( String brief ) {
        this.brief = brief;
    }
    public void setSql( JSONObject sql ) {
        this.sql = sql;
    }
    
}
