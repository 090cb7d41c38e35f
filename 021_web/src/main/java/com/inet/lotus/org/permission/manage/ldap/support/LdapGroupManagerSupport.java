/*
 * Concrete group manager that adds nothing. It hands the template, user manager, account manager
 * and base DN unchanged to LdapGroupManager and keeps the default parent unit name.
 */
package com.inet.lotus.org.permission.manage.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.account.manage.ldap.LotusLdapAccountManager;
import com.inet.lotus.org.permission.manage.ldap.LdapGroupManager;
import com.inet.lotus.org.permission.manage.ldap.LdapUserManager;

public class LdapGroupManagerSupport extends LdapGroupManager {

    public LdapGroupManagerSupport(LdapTemplate ldapTemplate, LdapUserManager userManager,
            LotusLdapAccountManager accountManager, String baseDn) {
        super(ldapTemplate, userManager, accountManager, baseDn);
    }
}
