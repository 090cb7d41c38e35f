/*
 * Plain mutable bean holding the data saved for one pending callback; each getter returns its
 * field as stored and each setter overwrites it without checks, so every field is null until set.
 */
package com.inet.xportal.module.web.model;

/**
 * Callback state kept under its synchronization key until the callback arrives.
 */
public class CallbackPersist {

    private String uuid;
    /**
     * No uniqueness or format is enforced here; any rule that one record exists per key must be
     * kept by the code that stores it.
     */
    private String synchkey;
    private String prefix;
    private String path;
    private String statePath;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSynchkey() {
        return synchkey;
    }

    public void setSynchkey(String synchkey) {
        this.synchkey = synchkey;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatePath() {
        return statePath;
    }

    public void setStatePath(String statePath) {
        this.statePath = statePath;
    }

}
