/*
 * A mutable holder for one element, with an id, a type and a single attribute string, all null
 * until set.
 */
package com.inet.xportal.design.model;

public class FlutterElement {

    private String uuid;
    private String type;
    private String attribute;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
