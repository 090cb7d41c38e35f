/*
 * Bean pairing a group uuid with its member list.
 */
package com.inet.xportal.unifiedmedia.model;

import com.inet.xportal.unifiedmedia.data.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Media conference group and its members.
 */
public class ConferenceGroup {

    private String uuid;
    /**
     * Initialized empty, so a fresh group reports no members rather than null. The getter returns
     * the live list and the setter stores the given reference as is.
     */
    private List<GroupMember> members = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }
}
