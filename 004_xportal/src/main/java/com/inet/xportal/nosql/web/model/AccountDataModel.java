/*
 * Account record bound by Jackson; @JsonIgnoreProperties(ignoreUnknown=true) lets the JSON carry
 * properties with no matching field without failing the read. It holds identity (uuid, username,
 * fullname, prefix), the firm it belongs to, roles, perms and status as strings, quota and
 * maxSizeAllowed limits, and two lists of strings. The lists start empty rather than null, so code
 * can add to them on a fresh instance.
 */
package com.inet.xportal.nosql.web.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/**
 * An account of a firm.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AccountDataModel {

    private String uuid;
    private String username;
    private String fullname;
    private String prefix;
    private String firmContext;
    private String firmName;
    /**
     * roles and perms are single strings, not lists; this class does no splitting of them.
     */
    private String roles;
    private String perms;
    private String status;
    /**
     * quota is an int while maxSizeAllowed is a long, so only the latter holds values above
     * 2,147,483,647.
     */
    private int quota;
    private long maxSizeAllowed;
    /**
     * Starts as an empty list, but JSON with an explicit null for appContext or departments, or a
     * setter call with null, replaces it with null.
     */
    private List<String> appContext = new ArrayList<String>();
    private List<String> departments = new ArrayList<String>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid( String uuid ) {
        this.uuid = uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername( String username ) {
        this.username = username;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname( String fullname ) {
        this.fullname = fullname;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix( String prefix ) {
        this.prefix = prefix;
    }

    public String getFirmContext() {
        return firmContext;
    }

    public void setFirmContext( String firmContext ) {
        this.firmContext = firmContext;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName( String firmName ) {
        this.firmName = firmName;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles( String roles ) {
        this.roles = roles;
    }

    public String getPerms() {
        return perms;
    }

    public void setPerms( String perms ) {
        this.perms = perms;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota( int quota ) {
        this.quota = quota;
    }

    public long getMaxSizeAllowed() {
        return maxSizeAllowed;
    }

    public void setMaxSizeAllowed( long maxSizeAllowed ) {
        this.maxSizeAllowed = maxSizeAllowed;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this account.
     */
    public List<String> getAppContext() {
        return appContext;
    }

    public void setAppContext( List<String> appContext ) {
        this.appContext = appContext;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public void setDepartments( List<String> departments ) {
        this.departments = departments;
    }

}
