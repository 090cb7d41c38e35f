/*
 * Bean describing a push application by uuid, name, description, application id and master secret.
 */
package com.inet.xportal.unifiedpush.model;

/**
 * Push application stored in "unified-application", unique by name.
 */
public class PushApplication {

    private String uuid;
    /**
     * A plain field with no check here, so any uniqueness of names is enforced outside this bean.
     */
    private String name;
    private String description;
    private String pushApplicationID;
    /**
     * Held as plain text; the getter returns it unchanged to any caller.
     */
    private String masterSecret;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPushApplicationID() {
        return pushApplicationID;
    }

    public void setPushApplicationID(String pushApplicationID) {
        this.pushApplicationID = pushApplicationID;
    }

    public String getMasterSecret() {
        return masterSecret;
    }

    public void setMasterSecret(String masterSecret) {
        this.masterSecret = masterSecret;
    }
}
