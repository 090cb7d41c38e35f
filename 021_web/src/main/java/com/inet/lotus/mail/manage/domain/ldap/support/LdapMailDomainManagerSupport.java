/*
 * Concrete mail domain manager that adds no behaviour of its own. The template, the domain admin
 * manager, the organization, account and group managers, the base DN and the search scope all go
 * unchanged to LdapMailDomainManager.
 */
package com.inet.lotus.mail.manage.domain.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.account.manage.ldap.LotusLdapAccountManager;
import com.inet.lotus.mail.manage.domain.ldap.LdapMailDomainManager;
import com.inet.lotus.org.manage.ldap.LdapOrganizationManager;
import com.inet.lotus.org.permission.manage.ldap.LdapGroupManager;

public class LdapMailDomainManagerSupport extends LdapMailDomainManager {

    public LdapMailDomainManagerSupport(LdapTemplate ldapTemplate, LdapDomainAdminManagerSupport adminManager,
            LdapOrganizationManager organizationManager, LotusLdapAccountManager accountManager,
            LdapGroupManager groupManager, String baseDn, int searchScope) {
        super(ldapTemplate, adminManager, organizationManager, accountManager, groupManager, baseDn, searchScope);
    }
}
