/*
 * Plain bean for one workflow task node: its identity, display name and the UUID of the graph
 * process it belongs to. All three strings start null and change only through the setters, which
 * do no checks.
 */
package com.inet.workflow.web.model;

/**
 * A task node of a workflow graph definition.
 */
public class TaskNodeModel {

    private String uuid;
    private String name;
    private String graphProcessUUID;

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

    public String getGraphProcessUUID() {
        return graphProcessUUID;
    }

    public void setGraphProcessUUID(String graphProcessUUID) {
        this.graphProcessUUID = graphProcessUUID;
    }
}
