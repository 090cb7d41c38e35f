/*
 * Concrete user manager with no added behaviour, passing the template and base DN straight to
 * LdapUserManager.
 */
package com.inet.lotus.org.permission.manage.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.org.permission.manage.ldap.LdapUserManager;

public class LdapUserManagerSupport extends LdapUserManager {

    public LdapUserManagerSupport(LdapTemplate ldapTemplate, String baseDn) {
        super(ldapTemplate, baseDn);
    }
}
