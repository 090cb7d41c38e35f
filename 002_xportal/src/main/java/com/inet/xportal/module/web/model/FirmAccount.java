/*
 * Plain mutable bean for one firm account; departments starts as an empty ArrayList and the other
 * fields start null or 0, and all are read and replaced without checks.
 */
package com.inet.xportal.module.web.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An account of a firm member with its role, profile and departments.
 */
public class FirmAccount {

    private String uuid;
    private String organId;
    private String username;
    private String fullname;
    private String profileID;
    private String role;
    /**
     * An int defaulting to 0; the bean enforces no range, so negative values are accepted.
     */
    private int emailQuota;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only ArrayList instances; the
     * getter returns this same list, so callers may add entries in place.
     */
    private ArrayList<String> departments = new ArrayList<String>();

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getEmailQuota() {
        return emailQuota;
    }

    public void setEmailQuota(int emailQuota) {
        this.emailQuota = emailQuota;
    }

    public ArrayList<String> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<String> departments) {
        this.departments = departments;
    }

}
