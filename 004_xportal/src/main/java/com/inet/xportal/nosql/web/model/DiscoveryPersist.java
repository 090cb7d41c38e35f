package com.inet.xportal.nosql.web.model;

import com.inet.xportal.module.web.model.CallbackPersist;

public class DiscoveryPersist extends CallbackPersist {

    private String uuid;
    private long queueTime = 0l;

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
     * @return the queueTime
     */
    public long getQueueTime() {
        return queueTime;
    }

    /**
     * @param queueTime the queueTime to set
     */
    public void setQueueTime(long queueTime) {
        this.queueTime = queueTime;
    }

}
