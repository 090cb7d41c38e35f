/*
 * Holds one cached action as a plain bean: six String fields with matching getters and setters and
 * no other logic. Every field starts null, and the setters store any value, null included, without
 * checks.
 */
package com.inet.xportal.thesis.ccache;

/**
 * A Struts action kept in the shared "globalaction" collection, keyed by its action name.
 */
public class ActionCloudCache {

    private String uuid;
    private String action;
    /**
     * Named clazz because class is a reserved word in Java.
     */
    private String clazz;
    private String location;
    private String namespace;
    private String result;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
