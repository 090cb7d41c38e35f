/*
 * Each accessor passes its value through unchanged, with no checks on member, prefix or roles.
 */
package com.inet.xportal.sphere.model;

import java.util.ArrayList;
import java.util.List;

public class CMSMember {

    private String uuid;
    private String member;
    private String prefix;
    private String fullname;
    /**
     * activated defaults to false, so a member built without setActivated counts as not activated.
     */
    private boolean activated;
    /**
     * roles starts empty, not null. getRoles returns this live list, so roles added through it
     * change this member directly, and setRoles may store null.
     */
    private List<String> roles = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
