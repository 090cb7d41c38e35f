/*
 * Holds one mail domain entry as LdapMailDomainManager reads it in domain() and writes it in
 * addDomain, field by field under the same attribute names. The domain name is the vd value and
 * the start of the entry's DN. The limits maxAlias, maxMail and maxQuota stay strings as read, so
 * nothing here parses or checks them.
 */
package com.inet.lotus.mail.domain.ldap;

import java.util.Date;

/**
 * A virtual mail domain (phamm VirtualDomain) with its limits and transport.
 */
public class LdapMailDomain {

    private String domainName;
    private String description;
    private boolean accountActive;
    private boolean adminEdit;
    private String maxAlias;
    private String maxMail;
    private String maxQuota;
    private String postfixTransport;
    /**
     * The getter returns the stored Date without copying it, so changing the returned object
     * changes this bean.
     */
    private Date lastChange;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAccountActive() {
        return accountActive;
    }

    public void setAccountActive(boolean accountActive) {
        this.accountActive = accountActive;
    }

    public boolean isAdminEdit() {
        return adminEdit;
    }

    public void setAdminEdit(boolean adminEdit) {
        this.adminEdit = adminEdit;
    }

    public String getMaxAlias() {
        return maxAlias;
    }

    public void setMaxAlias(String maxAlias) {
        this.maxAlias = maxAlias;
    }

    public String getMaxMail() {
        return maxMail;
    }

    public void setMaxMail(String maxMail) {
        this.maxMail = maxMail;
    }

    public String getMaxQuota() {
        return maxQuota;
    }

    public void setMaxQuota(String maxQuota) {
        this.maxQuota = maxQuota;
    }

    public String getPostfixTransport() {
        return postfixTransport;
    }

    public void setPostfixTransport(String postfixTransport) {
        this.postfixTransport = postfixTransport;
    }

    public Date getLastChange() {
        return lastChange;
    }

    public void setLastChange(Date lastChange) {
        this.lastChange = lastChange;
    }
}
