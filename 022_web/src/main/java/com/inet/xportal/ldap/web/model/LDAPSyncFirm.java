package com.inet.xportal.ldap.web.model;

/**
 * One membership of an account in an organization, mirrored from LDAP into ldap-sync-firm.
 */
public class LDAPSyncFirm {

    private String uuid;
    private String orgname;
    private String username;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
