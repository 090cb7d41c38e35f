/*
 * Concrete unit manager that adds nothing and passes the template, base DN and search scope to
 * LdapOrganizationStructureManager.
 */
package com.inet.lotus.org.manage.ldap.support;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.org.manage.ldap.LdapOrganizationStructureManager;

public class LdapOrganizationStructureManagerSupport extends LdapOrganizationStructureManager {

    public LdapOrganizationStructureManagerSupport(LdapTemplate ldapTemplate, String baseDn, int searchScope) {
        super(ldapTemplate, baseDn, searchScope);
    }
}
