/*
 * Plain mutable bean holding a prediction template's identity, owner, event source, status string
 * and its list of trained engines. It has no logic beyond getters and setters, so any rule about
 * these values lives in its callers.
 */
package com.inet.xportal.thesis.model;

import com.inet.xportal.thesis.data.PredictionTranied;
import java.util.ArrayList;
import java.util.List;

/**
 * A prediction template of a user on an event source, with the engines trained from it.
 */
public class TemplatePrediction {

    private String uuid;
    private String name;
    private String username;
    private String eventID;
    private String status;
    /**
     * Starts as an empty list, so a new instance yields an empty engine list instead of null.
     * setEngines replaces the reference with whatever is passed, null included, and getEngines
     * hands out that same list, so callers who add to it change this object.
     */
    private List<PredictionTranied> engines = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PredictionTranied> getEngines() {
        return engines;
    }

    public void setEngines(List<PredictionTranied> engines) {
        this.engines = engines;
    }

}
