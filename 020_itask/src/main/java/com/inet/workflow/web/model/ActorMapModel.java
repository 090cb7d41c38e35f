/*
 * Holds one actor-mapping record as five independent string fields with plain getters and setters.
 * Nothing is validated or defaulted, so every field starts null and each setter stores whatever it
 * receives, null included.
 */
package com.inet.workflow.web.model;

/**
 * A user mapped to a workflow actor in a zone and firm context; stored in "workflow-actor-map".
 */
public class ActorMapModel {

    /**
     * Without an equals or hashCode override, two instances carrying the same uuid still count as
     * different objects in lists and sets.
     */
    private String uuid;
    private String zone;
    private String context;
    private String actor;
    private String username;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
