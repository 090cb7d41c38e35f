/*
 * Bean for a receiver group of one organ. The member list is the only non-scalar state.
 */
package com.inet.xportal.framecore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of receiver users of an organization; stored in "expway-receiver-group".
 */
public class ReceiverGroup {

    private String uuid;
    private String organId;
    private String group;
    /**
     * Starts empty so users can be added at once. Duplicates are not prevented, and setUsers
     * stores the given list itself, null included, which getUsers then returns.
     */
    private List<String> users = new ArrayList<String>();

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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }
}
