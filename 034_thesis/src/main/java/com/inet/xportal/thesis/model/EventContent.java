/*
 * Holds one entity record as a bean of String identifiers, a JSON property bag and a modified
 * flag. Getters and setters are the only logic.
 */
package com.inet.xportal.thesis.model;

import net.sf.json.JSONObject;

/**
 * One entity of a source member in "prediction-source-content". modified marks content changed since
 * the last import.
 */
public class EventContent {

    private String uuid;
    private String memberID;
    private String eventID;
    private String entityId;
    private String targetEntityId;
    /**
     * Starts as an empty JSONObject, so getProperty is non-null until setProperty(null) is called.
     * The getter returns this same object, so changes made through it change this record.
     */
    private JSONObject property = new JSONObject();
    /**
     * Defaults to false on a new instance.
     */
    private boolean modified;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getTargetEntityId() {
        return targetEntityId;
    }

    public void setTargetEntityId(String targetEntityId) {
        this.targetEntityId = targetEntityId;
    }

    public JSONObject getProperty() {
        return property;
    }

    public void setProperty(JSONObject property) {
        this.property = property;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

}
