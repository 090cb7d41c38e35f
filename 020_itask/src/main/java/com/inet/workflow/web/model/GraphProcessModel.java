/*
 * Holds a graph's uuid and name, both null until set; BusinessContext carries one and returns it
 * from GraphModel().
 */
package com.inet.workflow.web.model;

public class GraphProcessModel {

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
