package com.inet.lotus.account.manage.ldap;

import com.inet.ldap.LdapSearchBean;

/**
 * Search of the common accounts: the value matches name, full name or email; deleted picks
 * deleted or live accounts; containDomain keeps only names with a domain part (name@domain).
 */
public class BasicLdapAccountSearchBean extends LdapSearchBean {

    private boolean containDomain;
    private Boolean deleted;

    public BasicLdapAccountSearchBean(int start, int limit, String token) {
        super(start, limit, token);
    }

    public void setValue(String value) {
        setKey(value);
    }

    public boolean isContainDomain() {
        return containDomain;
    }

    public void setContainDomain(boolean containDomain) {
        this.containDomain = containDomain;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
