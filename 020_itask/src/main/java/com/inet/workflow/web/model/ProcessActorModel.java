/*
 * Holds one process-actor record as five string fields behind plain accessors; all start null, and
 * the setters accept any value without checks.
 */
package com.inet.workflow.web.model;

/**
 * An actor allowed to start a process graph in a zone and firm context; stored in "workflow-process-actor".
 */
public class ProcessActorModel {

    private String uuid;
    private String zone;
    private String context;
    /**
     * This is a bare string reference to a graph, and nothing here checks that it names an
     * existing graph. Zone, context and actor are equally unchecked, so keeping them consistent is
     * up to whoever fills the record.
     */
    private String graphProcessUUID;
    private String actor;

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

    public String getGraphProcessUUID() {
        return graphProcessUUID;
    }

    public void setGraphProcessUUID(String graphProcessUUID) {
        this.graphProcessUUID = graphProcessUUID;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }
}
