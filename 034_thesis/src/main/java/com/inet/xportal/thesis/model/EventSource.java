package com.inet.xportal.thesis.model;

import com.inet.xportal.thesis.data.SourceProperty;
import java.util.ArrayList;
import java.util.List;

/**
 * An event source of "prediction-source": the event, entity and target entity types an AI engine on
 * serverIP learns from, and the typed attributes its events may carry. An empty target is stored as
 * "_##".
 */
public class EventSource {

    private String uuid;
    private String event;
    private String entityType;
    private String targetEntityType;
    private String serverIP;
    private List<SourceProperty> attributes = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getTargetEntityType() {
        return targetEntityType;
    }

    public void setTargetEntityType(String targetEntityType) {
        this.targetEntityType = targetEntityType;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public List<SourceProperty> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<SourceProperty> attributes) {
        this.attributes = attributes;
    }

}
