/*
 * Binds one organizational unit entry, ou=name,o=organization under the base DN, for a given
 * organization; that organization entry must already exist.
 */
package com.inet.lotus.org.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.org.ldap.LdapOrganizationStructure;

/**
 * The units (ou=name) inside an organization entry o=organization under the base DN.
 */
public abstract class LdapOrganizationStructureManager {

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;
    protected final int searchScope;

    protected LdapOrganizationStructureManager(LdapTemplate ldapTemplate, String baseDn, int searchScope) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
        this.searchScope = searchScope;
    }

    public void add(String organization, LdapOrganizationStructure structure) {
        javax.naming.directory.Attributes attrs = LdapTemplate.attributes("top", "organizationalUnit");
        LdapTemplate.put(attrs, "ou", structure.getName());
        // Example: organization acme, unit people and base dc=example,dc=org give
        // ou=people,o=acme,dc=example,dc=org. The attributes are bound without
        // LdapTemplate.compact.
        ldapTemplate.bind(LdapTemplate.rdn("ou", structure.getName()) + "," + LdapTemplate.rdn("o", organization) + "," + baseDn, attrs);
    }
}
