/*
 * Mutable bean recording a source string together with a dbname, an appname and a dssname, under a
 * uuid. Each getter returns its field directly and each setter overwrites it. There are no
 * defaults, so every field reads null until it is set, and no method ties the fields together.
 */
package com.inet.xportal.nosql.web.model;

import com.inet.xportal.nosql.web.annotation.DataSSFolder;

@DataSSFolder ( enabled = false )
public class DataSSSource {
    
    private String uuid;
    private String dssname;
    private String source;
    private String dbname;
    private String appname;
    
    public String getUuid() {
        return uuid;
    }
    public String getDssname() {
        return dssname;
    }
    public String getSource() {
        return source;
    }
    public String getDbname() {
        return dbname;
    }
    public String getAppname() {
        return appname;
    }
    
    
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    public void setDssname( String dssname ) {
        this.dssname = dssname;
    }
    public void setSource( String source ) {
        this.source = source;
    }
    public void setDbname( String dbname ) {
        this.dbname = dbname;
    }
    public void setAppname( String appname ) {
        this.appname = appname;
    }
}
