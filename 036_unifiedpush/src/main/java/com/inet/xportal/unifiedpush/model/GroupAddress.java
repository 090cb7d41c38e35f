/*
 * Bean for a chat group: uuid, address string, owner usercode and member usercodes.
 */
package com.inet.xportal.unifiedpush.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat group: its "#" address, owner and member usercodes, stored in "unified-group-address".
 */
public class GroupAddress {

    private String uuid;
    private String address;
    private String owner;
    /**
     * Starts empty, not null. It is a plain list, so duplicate usercodes are possible, and the
     * owner is not added to it automatically.
     */
    private List<String> members = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }
}
