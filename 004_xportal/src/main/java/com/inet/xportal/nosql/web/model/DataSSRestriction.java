/*
 * Plain mutable bean that pairs a dbname and folder with a field and a value under a uuid. No
 * method links or validates these five strings, and each stays null until its setter runs.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

@DataSSFolder( enabled = false )
public class DataSSRestriction {
    private String uuid;
    private String dbname;
    private String folder;
    /**
     * Field and value are kept only as strings, so any typing or matching of the value happens
     * outside this class.
     */
    private String field;
    private String value;

    public String getUuid() {
        return uuid;
    }

    public String getDbname() {
        return dbname;
    }

    public String getFolder() {
        return folder;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
    
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public void setDbname( String dbname ) {
        this.dbname = dbname;
    }

    public void setFolder( String folder ) {
        this.folder = folder;
    }

    public void setField( String field ) {
        this.field = field;
    }

    public void setValue( String value ) {
        this.value = value;
    }
}
