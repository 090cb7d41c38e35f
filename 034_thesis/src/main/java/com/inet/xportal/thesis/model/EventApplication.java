package com.inet.xportal.thesis.model;

/**
 * A prediction event application of "prediction-event", found by name.
 */
public class EventApplication {

    private String uuid;
    private String name;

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

}
