/*
 * A mutable bean with no logic. Each getter returns exactly the value its setter stored, with no
 * checks or copies.
 */
package com.inet.xportal.ldap.web.model;

/**
 * A mail box or alias mirrored from LDAP into ldap-sync-email: its address, domain, owner's full name and department.
 */
public class LDAPSyncEmail {

    /**
     * uuid is only stored here; nothing in this class assigns or checks it.
     */
    private String uuid;
    private String email;
    private String domain;
    private String fullname;
    private String department;
    /**
     * alias and expired are primitive booleans, so a new instance starts with both false rather
     * than unset.
     */
    private boolean alias;
    private boolean expired;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean isAlias() {
        return alias;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
