/*
 * Mutable bean linking a username to a session identifier under its own uuid. The three string
 * fields are read and written directly with no checks, and each stays null until set.
 */
package com.inet.xportal.cloud.model;

/**
 * The session id a user holds in the cluster, stored in "cluster-session".
 */
public class ClusterSession {

    private String uuid;
    private String username;
    private String sessionID;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

}
