package com.inet.xportal.thesis.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of an organisation that are notified when a tracked user comes near it.
 */
public class GeoNotify {

    private String uuid;
    private String organId;
    private List<String> members = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrganId() {
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

}
