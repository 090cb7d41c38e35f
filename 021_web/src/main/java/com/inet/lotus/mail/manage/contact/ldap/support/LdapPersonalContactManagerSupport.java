/*
 * Concrete subclass that adds nothing, so the abstract personal contact manager can be created
 * from a template, base DN and owner manager.
 */
package com.inet.lotus.mail.manage.contact.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.mail.manage.contact.ldap.LdapContactOwnerManager;
import com.inet.lotus.mail.manage.contact.ldap.LdapPersonalContactManager;

public class LdapPersonalContactManagerSupport extends LdapPersonalContactManager {

    public LdapPersonalContactManagerSupport(LdapTemplate ldapTemplate, String baseDn, LdapContactOwnerManager ownerManager) {
        super(ldapTemplate, baseDn, ownerManager);
    }
}
