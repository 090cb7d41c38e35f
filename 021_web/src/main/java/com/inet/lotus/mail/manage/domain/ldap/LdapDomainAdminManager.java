/*
 * Keeps one postmaster entry per mail domain that lists the domain's managers, and answers whether
 * the configured domain administrator may see a domain. add writes that entry below the domain
 * entry, so the domain must be bound first, as LdapMailDomainManager.addDomain does. managed reads
 * that entry back.
 */
package com.inet.lotus.mail.manage.domain.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.mail.conf.MailConfiguration;
import com.inet.lotus.mail.domain.ldap.LdapDomainAdministrator;

import java.util.List;

import javax.naming.directory.Attributes;

/**
 * The administrators of each mail domain: the entry cn=postmaster,vd=domain under the base DN,
 * whose maildrop lists the managers (phamm layout).
 */
public abstract class LdapDomainAdminManager {

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;
    /**
     * May be null, and managed then lets every domain through.
     */
    protected final MailConfiguration configuration;

    protected LdapDomainAdminManager(LdapTemplate ldapTemplate, String baseDn, MailConfiguration configuration) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
        this.configuration = configuration;
    }

    /**
     * For domain d and base DN b this gives cn=postmaster,vd=d,b. That sits below the domain entry
     * when both managers share one base DN.
     */
    protected String dn(String domainName) {
        return "cn=postmaster," + LdapTemplate.rdn("vd", domainName) + "," + baseDn;
    }

    public MailConfiguration getConfiguration() {
        return configuration;
    }

    public void add(String domainName, LdapDomainAdministrator administrator) {
        Attributes attrs = LdapTemplate.attributes("top", "VirtualMailAlias");
        LdapTemplate.put(attrs, "cn", "postmaster");
        LdapTemplate.put(attrs, "sn", "postmaster");
        LdapTemplate.put(attrs, "maildrop", administrator.getManagers());
        LdapTemplate.put(attrs, "editAccounts", administrator.isEditAccount());
        // accountActive is not taken from the administrator bean, so every postmaster entry starts
        // active.
        LdapTemplate.put(attrs, "accountActive", Boolean.TRUE);
        ldapTemplate.bind(dn(domainName), LdapTemplate.compact(attrs));
    }

    /** Whether the configured administrator may see the domain: always when it is the administrator. */
    public boolean managed(String domainName) {
        if (configuration == null || configuration.isAdministrator()) {
            return true;
        }
        // Costs one lookup per call, so listing n domains for a non-administrator makes n lookups.
        // Membership is an exact, case-sensitive match of domainAdmin against the maildrop values.
        List<String> managers = LdapTemplate.getAll(ldapTemplate.lookup(dn(domainName)), "maildrop");
        return managers.contains(configuration.getDomainAdmin());
    }
}
