package com.inet.xportal.module.web.model;

import com.inet.xportal.web.annotation.XPortalModel;

/**
 * Registered as "cloudresourcequeuemodel", a name that differs from the class name, so look up
 * uses by that string as well as by the class.
 */
@XPortalModel(name = "cloudresourcequeuemodel", result = "json-xstream")
public class QueueResourceModel {

    private String uuid;
    private String serviceID;
    private String commandType;
    private String commandMessage;
    /**
     * Both timestamps are primitive longs and read 0 until set. Nothing here enforces that
     * lastupdated is not earlier than created.
     */
    private long created;
    private long lastupdated;

    /**
     * @return the lastupdated
     */
    public long getLastupdated() {
        return lastupdated;
    }

    /**
     * @param lastupdated the lastupdated to set
     */
    public void setLastupdated(long lastupdated) {
        this.lastupdated = lastupdated;
    }

    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * @param uuid the uuid to set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return the serviceID
     */
    public String getServiceID() {
        return serviceID;
    }

    /**
     * @param serviceID the serviceID to set
     */
    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * @return the commandType
     */
    public String getCommandType() {
        return commandType;
    }

    /**
     * @param commandType the commandType to set
     */
    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    /**
     * @return the commandMessage
     */
    public String getCommandMessage() {
        return commandMessage;
    }

    /**
     * @param commandMessage the commandMessage to set
     */
    public void setCommandMessage(String commandMessage) {
        this.commandMessage = commandMessage;
    }

    /**
     * @return the created
     */
    public long getCreated() {
        return created;
    }

    /**
     * @param created the created to set
     */
    public void setCreated(long created) {
        this.created = created;
    }
    
    
}
