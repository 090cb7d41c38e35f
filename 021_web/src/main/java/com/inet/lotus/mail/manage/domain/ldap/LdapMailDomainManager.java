/*
 * Reads and creates mail domain entries directly below the base DN. findAll and findActiveDomain
 * share find, which searches one level, maps each entry with domain and keeps those that
 * adminManager.managed lets through. A non-administrator therefore sees only domains whose
 * postmaster entry lists it. addDomain writes the domain entry and then, when one is given, its
 * administrator entry through adminManager.
 */
package com.inet.lotus.mail.manage.domain.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.lotus.account.manage.ldap.LotusLdapAccountManager;
import com.inet.lotus.mail.domain.ldap.LdapDomainAdministrator;
import com.inet.lotus.mail.domain.ldap.LdapMailDomain;
import com.inet.lotus.org.manage.ldap.LdapOrganizationManager;
import com.inet.lotus.org.permission.manage.ldap.LdapGroupManager;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The mail domains: entries vd=domain under the base DN (phamm VirtualDomain) with their limits,
 * each with its administrator entry; lists show the domains the configured administrator manages.
 */
public abstract class LdapMailDomainManager {

    protected final LdapTemplate ldapTemplate;
    /**
     * Decides which domains find returns, and writes the postmaster entry in addDomain.
     */
    protected final LdapDomainAdminManager adminManager;
    protected final LdapOrganizationManager organizationManager;
    protected final LotusLdapAccountManager accountManager;
    protected final LdapGroupManager groupManager;
    protected final String baseDn;
    protected final int searchScope;

    protected LdapMailDomainManager(LdapTemplate ldapTemplate, LdapDomainAdminManager adminManager,
            LdapOrganizationManager organizationManager, LotusLdapAccountManager accountManager,
            LdapGroupManager groupManager, String baseDn, int searchScope) {
        this.ldapTemplate = ldapTemplate;
        this.adminManager = adminManager;
        this.organizationManager = organizationManager;
        this.accountManager = accountManager;
        this.groupManager = groupManager;
        this.baseDn = baseDn;
        this.searchScope = searchScope;
    }

    protected String dn(String domainName) {
        // Built on the same base DN that find searches, so findByName reaches the entries that
        // find lists.
        return LdapTemplate.rdn("vd", domainName) + "," + baseDn;
    }

    /** The domain, or null. */
    public LdapMailDomain findByName(String domainName) {
        // Unlike find, this does not ask adminManager, so any domain can be read by name.
        Attributes attrs = ldapTemplate.lookup(dn(domainName));
        return attrs == null ? null : domain(attrs);
    }

    public List<LdapMailDomain> findAll() {
        return find("(objectClass=VirtualDomain)");
    }

    public List<LdapMailDomain> findActiveDomain() {
        // The filter compares against TRUE, the upper-case form of the LDAP boolean syntax;
        // domains with no accountActive value are left out.
        return find("(&(objectClass=VirtualDomain)(accountActive=TRUE))");
    }

    private List<LdapMailDomain> find(String filter) {
        List<LdapMailDomain> items = new ArrayList<LdapMailDomain>();
        // One-level scope returns only the entries directly under the base DN, not the postmaster
        // entries one level further down.
        for (SearchResult rs : ldapTemplate.search(baseDn, filter, null, SearchControls.ONELEVEL_SCOPE)) {
            LdapMailDomain domain = domain(rs.getAttributes());
            // For a non-administrator configuration this makes one postmaster lookup per domain
            // found.
            if (adminManager.managed(domain.getDomainName())) {
                items.add(domain);
            }
        }
        return items;
    }

    public void addDomain(LdapMailDomain domain, LdapDomainAdministrator administrator) {
        Attributes attrs = LdapTemplate.attributes("top", "VirtualDomain");
        LdapTemplate.put(attrs, "vd", domain.getDomainName());
        LdapTemplate.put(attrs, "description", domain.getDescription());
        LdapTemplate.put(attrs, "accountActive", domain.isAccountActive());
        LdapTemplate.put(attrs, "adminEdit", domain.isAdminEdit());
        LdapTemplate.put(attrs, "maxAlias", domain.getMaxAlias());
        LdapTemplate.put(attrs, "maxMail", domain.getMaxMail());
        LdapTemplate.put(attrs, "maxQuota", domain.getMaxQuota());
        LdapTemplate.put(attrs, "postfixTransport", domain.getPostfixTransport());
        LdapTemplate.put(attrs, "lastChange", domain.getLastChange());
        // The domain must be bound before adminManager.add, since the postmaster entry is its
        // child. If that second step throws, the domain entry is already written.
        ldapTemplate.bind(dn(domain.getDomainName()), LdapTemplate.compact(attrs));
        // With a null administrator the domain gets no postmaster entry, and that entry's maildrop
        // is what managed reads for non-administrators.
        if (administrator != null) {
            adminManager.add(domain.getDomainName(), administrator);
        }
    }

    private LdapMailDomain domain(Attributes attrs) {
        LdapMailDomain domain = new LdapMailDomain();
        domain.setDomainName(LdapTemplate.get(attrs, "vd"));
        domain.setDescription(LdapTemplate.get(attrs, "description"));
        // Flags come through getBoolean and lastChange through getDate, the counterparts of the
        // values addDomain puts.
        domain.setAccountActive(LdapTemplate.getBoolean(attrs, "accountActive"));
        domain.setAdminEdit(LdapTemplate.getBoolean(attrs, "adminEdit"));
        // The limits are kept as the stored strings, with no parsing.
        domain.setMaxAlias(LdapTemplate.get(attrs, "maxAlias"));
        domain.setMaxMail(LdapTemplate.get(attrs, "maxMail"));
        domain.setMaxQuota(LdapTemplate.get(attrs, "maxQuota"));
        domain.setPostfixTransport(LdapTemplate.get(attrs, "postfixTransport"));
        domain.setLastChange(LdapTemplate.getDate(attrs, "lastChange"));
        return domain;
    }
}
