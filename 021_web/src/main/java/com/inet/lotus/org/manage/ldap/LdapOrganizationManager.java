/*
 * Stores organizations as o=name entries directly under the base DN and maps them to
 * LdapOrganization beans. Adding an organization binds its entry first. It then asks the structure
 * manager to bind one unit under it for each configured LdapOrganizationStructure, so the
 * configured list decides which units every new organization gets.
 */
package com.inet.lotus.org.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.org.ldap.LdapOrganization;
import com.inet.lotus.org.ldap.LdapOrganizationStructure;
import com.inet.lotus.org.permission.manage.ldap.LdapGroupManager;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The organizations (firms): entries o=name under the base DN with their description and
 * managers; a new one gets its structure units (people, groups).
 */
public abstract class LdapOrganizationManager {

    protected final LdapTemplate ldapTemplate;
    protected final LdapOrganizationStructureManager structureManager;
    protected final LdapGroupManager groupManager;
    protected final String baseDn;
    protected final int searchScope;
    /**
     * Empty until setOrganizationStructures is called; until then add creates organizations with
     * no units.
     */
    private List<LdapOrganizationStructure> organizationStructures = new ArrayList<LdapOrganizationStructure>();

    protected LdapOrganizationManager(LdapTemplate ldapTemplate, LdapOrganizationStructureManager structureManager,
            LdapGroupManager groupManager, String baseDn, int searchScope) {
        this.ldapTemplate = ldapTemplate;
        this.structureManager = structureManager;
        this.groupManager = groupManager;
        this.baseDn = baseDn;
        this.searchScope = searchScope;
    }

    public void setOrganizationStructures(List<LdapOrganizationStructure> organizationStructures) {
        this.organizationStructures = organizationStructures;
    }

    protected String dn(String name) {
        // Example: name acme with base dc=example,dc=org gives o=acme,dc=example,dc=org.
        return LdapTemplate.rdn("o", name) + "," + baseDn;
    }

    public LdapOrganization findByName(String name) {
        Attributes attrs = ldapTemplate.lookup(dn(name));
        // No object class check is made, so any entry found at o=name is mapped as an
        // organization.
        return attrs == null ? null : organization(attrs);
    }

    public List<LdapOrganization> findAll() {
        List<LdapOrganization> items = new ArrayList<LdapOrganization>();
        // One-level scope returns only organizations directly under the base DN, not deeper ones;
        // the filter takes no arguments.
        for (SearchResult rs : ldapTemplate.search(baseDn, "(objectClass=organization)", null, SearchControls.ONELEVEL_SCOPE)) {
            items.add(organization(rs.getAttributes()));
        }
        return items;
    }

    public void add(LdapOrganization organization) {
        Attributes attrs = LdapTemplate.attributes("top", "organization");
        LdapTemplate.put(attrs, "o", organization.getName());
        LdapTemplate.put(attrs, "description", organization.getDescription());
        LdapTemplate.put(attrs, "manager", organization.getManagers());
        ldapTemplate.bind(dn(organization.getName()), LdapTemplate.compact(attrs));
        // Units are bound after the organization because their DNs sit under it. If a unit bind
        // throws, the organization entry stays and the later units are not bound.
        for (LdapOrganizationStructure structure : organizationStructures) {
            structureManager.add(organization.getName(), structure);
        }
    }

    /** Removes the organization with its units and users. */
    public void deleteByName(String name) {
        ldapTemplate.unbind(dn(name));
    }

    private LdapOrganization organization(Attributes attrs) {
        LdapOrganization organization = new LdapOrganization();
        organization.setName(LdapTemplate.get(attrs, "o"));
        organization.setDescription(LdapTemplate.get(attrs, "description"));
        // manager is multi-valued, so all of its values are read.
        organization.setManagers(LdapTemplate.getAll(attrs, "manager"));
        return organization;
    }
}
