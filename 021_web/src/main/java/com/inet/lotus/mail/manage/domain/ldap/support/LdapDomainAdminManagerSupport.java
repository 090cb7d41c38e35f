/*
 * Concrete subclass of LdapDomainAdminManager that adds nothing and hands the LDAP template, base
 * DN and mail configuration straight to the superclass constructor.
 */
package com.inet.lotus.mail.manage.domain.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.mail.conf.MailConfiguration;
import com.inet.lotus.mail.manage.domain.ldap.LdapDomainAdminManager;

public class LdapDomainAdminManagerSupport extends LdapDomainAdminManager {

    public LdapDomainAdminManagerSupport(LdapTemplate ldapTemplate, String baseDn, MailConfiguration configuration) {
        super(ldapTemplate, baseDn, configuration);
    }
}
