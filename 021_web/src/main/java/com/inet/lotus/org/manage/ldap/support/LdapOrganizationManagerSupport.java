/*
 * Concrete organization manager with no added behaviour. The template, structure manager, group
 * manager, base DN and search scope go unchanged to LdapOrganizationManager.
 */
package com.inet.lotus.org.manage.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.org.manage.ldap.LdapOrganizationManager;
import com.inet.lotus.org.manage.ldap.LdapOrganizationStructureManager;
import com.inet.lotus.org.permission.manage.ldap.LdapGroupManager;

public class LdapOrganizationManagerSupport extends LdapOrganizationManager {

    public LdapOrganizationManagerSupport(LdapTemplate ldapTemplate, LdapOrganizationStructureManager structureManager,
            LdapGroupManager groupManager, String baseDn, int searchScope) {
        super(ldapTemplate, structureManager, groupManager, baseDn, searchScope);
    }
}
