package com.inet.lotus.mail.data.search.ldap;

import com.inet.ldap.LdapSearchBean;

/**
 * Search of the mail directory: the key matches address or name, domainName keeps one mail
 * domain, department keeps the entries of that department.
 */
public class LdapContactSearchBean extends LdapSearchBean {

    private String domainName;
    private String department;

    public LdapContactSearchBean(int start, int limit, String token) {
        super(start, limit, token);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
