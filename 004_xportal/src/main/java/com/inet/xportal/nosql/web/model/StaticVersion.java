/*
 * Mutable bean of a module name, a machine name and a numeric verison under a uuid. verison starts
 * at 0 and the strings start at null. No method compares or increments the number, so any ordering
 * of values is handled by callers.
 */
package com.inet.xportal.nosql.web.model;

public class StaticVersion {
    private String uuid;
    private String module;
    private String machine;    
    private long verison = 0l;
    
    public String getUuid() {
        return uuid;
    }
    public String getModule() {
        return module;
    }

    public String getMachine() {
        return machine;
    }
    public long getVerison() {
        return verison;
    }
    
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    public void setModule( String module ) {
        this.module = module;
    }

    public void setMachine( String machine ) {
        this.machine = machine;
    }
    public void setVerison( long verison ) {
        this.verison = verison;
    }
    
    

}
