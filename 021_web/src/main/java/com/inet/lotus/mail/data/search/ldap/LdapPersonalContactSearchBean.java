package com.inet.lotus.mail.data.search.ldap;

import com.inet.ldap.LdapSearchBean;

/**
 * Search of one owner's personal contacts; the key matches name, display name or email.
 */
public class LdapPersonalContactSearchBean extends LdapSearchBean {

    private String owner;

    public LdapPersonalContactSearchBean(int start, int limit, String token) {
        super(start, limit, token);
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
