package com.inet.lotus.org.permission.manage.ldap;

import com.inet.ldap.LdapSearchBean;

/**
 * Search of organization users: the key matches name, full name or email; with containDomain the
 * search stays inside the organization; group keeps the members of that group.
 */
public class LdapUserSearchBean extends LdapSearchBean {

    private boolean containDomain;
    private String organization;
    private String group;

    public LdapUserSearchBean(int start, int limit, String token) {
        super(start, limit, token);
    }

    public boolean isContainDomain() {
        return containDomain;
    }

    public void setContainDomain(boolean containDomain) {
        this.containDomain = containDomain;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
