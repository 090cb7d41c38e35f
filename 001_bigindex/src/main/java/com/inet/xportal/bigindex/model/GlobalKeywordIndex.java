/*
 * Plain bean for one keyword record: the index, application and name fields that
 * GlobalKeywordIndexBO matches, stores and indexes, plus a uuid that no shown code sets.
 */
package com.inet.xportal.bigindex.model;

public class GlobalKeywordIndex {
    
    private String uuid;
    private String application;
    private String index;
    private String name;
    
    public String getUuid() {
        return uuid;
    }
    public String getApplication() {
        return application;
    }
    public String getIndex() {
        return index;
    }
    public String getName() {
        return name;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public void setApplication(String application) {
        this.application = application;
    }
    public void setIndex(String index) {
        this.index = index;
    }
    public void setName(String name) {
        this.name = name;
    }
    
    
    
}
