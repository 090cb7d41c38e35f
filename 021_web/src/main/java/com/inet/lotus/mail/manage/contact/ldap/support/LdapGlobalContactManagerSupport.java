/*
 * Concrete subclass that adds nothing, so the abstract global contact manager can be created from
 * a template and base DN.
 */
package com.inet.lotus.mail.manage.contact.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.mail.manage.contact.ldap.LdapGlobalContactManager;

public class LdapGlobalContactManagerSupport extends LdapGlobalContactManager {

    public LdapGlobalContactManagerSupport(LdapTemplate ldapTemplate, String baseDn) {
        super(ldapTemplate, baseDn);
    }
}
