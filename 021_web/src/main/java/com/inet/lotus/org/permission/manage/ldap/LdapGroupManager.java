/*
 * Holds the collaborators and naming used for organization groups: the template, the user and
 * account managers, the base DN, and the parentRdn that names the unit holding the groups.
 */
package com.inet.lotus.org.permission.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.account.manage.ldap.LotusLdapAccountManager;

/**
 * The groups of each organization, kept under ou=groups (the parent RDN) of the organization.
 */
public abstract class LdapGroupManager {

    protected final LdapTemplate ldapTemplate;
    protected final LdapUserManager userManager;
    protected final LotusLdapAccountManager accountManager;
    protected final String baseDn;
    /**
     * Defaults to groups, the unit under each organization meant to hold them; setParentRdn
     * changes it.
     */
    private String parentRdn = "groups";

    protected LdapGroupManager(LdapTemplate ldapTemplate, LdapUserManager userManager,
            LotusLdapAccountManager accountManager, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.userManager = userManager;
        this.accountManager = accountManager;
        this.baseDn = baseDn;
    }

    public String getParentRdn() {
        return parentRdn;
    }

    public void setParentRdn(String parentRdn) {
        this.parentRdn = parentRdn;
    }
}
