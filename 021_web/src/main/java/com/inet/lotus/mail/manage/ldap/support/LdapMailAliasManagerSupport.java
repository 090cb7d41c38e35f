/*
 * Concrete subclass that makes the abstract mail alias manager instantiable, passing its template
 * and base DN straight through.
 */
package com.inet.lotus.mail.manage.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.mail.manage.ldap.LdapMailAliasManager;

public class LdapMailAliasManagerSupport extends LdapMailAliasManager {

    public LdapMailAliasManagerSupport(LdapTemplate ldapTemplate, String baseDn) {
        super(ldapTemplate, baseDn);
    }
}
