/*
 * Concrete subclass that makes the abstract mail box manager instantiable, passing its template
 * and base DN straight through.
 */
package com.inet.lotus.mail.manage.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.mail.manage.ldap.LdapMailAccountManager;

public class LdapMailAccountManagerSupport extends LdapMailAccountManager {

    public LdapMailAccountManagerSupport(LdapTemplate ldapTemplate, String baseDn) {
        super(ldapTemplate, baseDn);
    }
}
