/*
 * Activity stream entry that extends SocialBase with its type, last update time, owning
 * organization, and the application and context it belongs to. BinaryOnlineAbstraction finds one
 * either by activity ID or by application plus contextID.
 */
package com.inet.xportal.social.model;

import com.inet.xportal.social.data.EventType;
import com.inet.xportal.social.data.SocialBase;

public class ActivityStream extends SocialBase {

    /**
     * New entries default to the MESSAGE event type, stored by its name as a string.
     */
    private String type = EventType.MESSAGE.name();

    /**
     * Set to the creation time in epoch milliseconds; setLastUpdate replaces it.
     */
    private long lastUpdate = System.currentTimeMillis();

    private String contextID;

    private String application;

    private String organId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getContextID() {
        return contextID;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }
}
