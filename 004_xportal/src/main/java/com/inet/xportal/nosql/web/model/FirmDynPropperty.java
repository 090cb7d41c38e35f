/*
 * Mutable bean of five strings: uuid, organId, modelName, fieldName and fieldType. The type is
 * held as free text, and no method checks it against real types or relates it to modelName, so any
 * such meaning is given and read elsewhere. Each field stays null until it is set.
 */
package com.inet.xportal.nosql.web.model;

public class FirmDynPropperty {
    private String uuid;
    private String organId;
    private String modelName;
    private String fieldName;
    private String fieldType;
    
    
    public String getUuid() {
        return uuid;
    }
    public String getOrganId() {
        return organId;
    }
    public String getModelName() {
        return modelName;
    }
    public String getFieldName() {
        return fieldName;
    }
    public String getFieldType() {
        return fieldType;
    }

    
    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }
    public void setOrganId( String organId ) {
        this.organId = organId;
    }
    public void setModelName( String modelName ) {
        this.modelName = modelName;
    }
    public void setFieldName( String fieldName ) {
        this.fieldName = fieldName;
    }
    public void setFieldType( String fieldType ) {
        this.fieldType = fieldType;
    }   
}
