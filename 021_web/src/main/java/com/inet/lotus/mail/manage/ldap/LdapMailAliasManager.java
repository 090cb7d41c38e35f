/*
 * Manages mail alias entries. Through LdapMailAccountManager.dn and its search helper, they sit at
 * the same mail=address,vd=domain DNs as mail boxes. An alias lists the addresses it delivers to
 * in the multi-valued maildrop and its departments in ou. Writes go through fill and reads through
 * alias. Only the VirtualMailAlias object class separates an alias from a mail box at the same
 * address.
 */
package com.inet.lotus.mail.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.lotus.mail.data.search.ldap.LdapAliasSearchBean;
import com.inet.lotus.mail.ldap.LdapMailAlias;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * The mail aliases: entries mail=address,vd=domain under the base DN (phamm VirtualMailAlias),
 * delivering to the addresses of their maildrop.
 */
public abstract class LdapMailAliasManager {

    public static final String OBJECT_CLASS = "VirtualMailAlias";

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;

    protected LdapMailAliasManager(LdapTemplate ldapTemplate, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
    }

    /** The alias of the address, or null. */
    public LdapMailAlias findByName(String email) {
        Attributes attrs = ldapTemplate.lookup(LdapMailAccountManager.dn(email, baseDn));
        // Returns null when the entry at the address is a mail box rather than an alias.
        return attrs == null || !LdapTemplate.getAll(attrs, "objectClass").contains(OBJECT_CLASS) ? null : alias(attrs);
    }

    public void add(LdapMailAlias alias) {
        // Unlike a mail box, an alias gets no creationDate.
        Attributes attrs = LdapTemplate.attributes("top", OBJECT_CLASS, "amavisAccount");
        LdapTemplate.put(attrs, "mail", alias.getEmail());
        fill(attrs, alias);
        ldapTemplate.bind(LdapMailAccountManager.dn(alias.getEmail(), baseDn), LdapTemplate.compact(attrs));
    }

    public void update(LdapMailAlias alias) {
        Attributes attrs = LdapTemplate.attributes();
        fill(attrs, alias);
        // The DN follows from the alias address, so update cannot rename an alias.
        ldapTemplate.modify(LdapMailAccountManager.dn(alias.getEmail(), baseDn), attrs);
    }

    public void deleteAlias(String email) {
        // No object class check is made, so whatever entry sits at that address is unbound;
        // callers must pass the address of an alias.
        ldapTemplate.unbind(LdapMailAccountManager.dn(email, baseDn));
    }

    /**
     * The department filter matches the ou values written by fill. All hits are read before
     * LdapTemplate.page picks the page.
     */
    public PageResult<LdapMailAlias> pagination(LdapAliasSearchBean searchBean) {
        List<LdapMailAlias> items = new ArrayList<LdapMailAlias>();
        for (SearchResult rs : LdapMailAccountManager.search(ldapTemplate, baseDn, OBJECT_CLASS, searchBean.getKey(),
                searchBean.getDomainName(), searchBean.getDepartment())) {
            items.add(alias(rs.getAttributes()));
        }
        return LdapTemplate.page(items, searchBean.getStart(), searchBean.getLimit(), searchBean.getToken());
    }

    /**
     * Shared by add and update. mail is left out, so an update never rewrites the address;
     * maildrop and ou receive whole lists.
     */
    private void fill(Attributes attrs, LdapMailAlias alias) {
        LdapTemplate.put(attrs, "cn", alias.getFullName());
        LdapTemplate.put(attrs, "sn", alias.getLastName());
        LdapTemplate.put(attrs, "userPassword", alias.getPassword());
        LdapTemplate.put(attrs, "maildrop", alias.getMailDrop());
        LdapTemplate.put(attrs, "ou", alias.getDepartments());
        LdapTemplate.put(attrs, "accountActive", alias.isAccountActive());
        LdapTemplate.put(attrs, "smtpAuth", alias.isSmtpAuth());
        LdapTemplate.put(attrs, "amavisBypassSpamChecks", alias.isAmavisBypassSpamChecks());
        LdapTemplate.put(attrs, "amavisBypassVirusChecks", alias.isAmavisBypassVirusChecks());
        LdapTemplate.put(attrs, "lastChange", alias.getLastChange());
    }

    private LdapMailAlias alias(Attributes attrs) {
        LdapMailAlias alias = new LdapMailAlias();
        alias.setEmail(LdapTemplate.get(attrs, "mail"));
        alias.setFullName(LdapTemplate.get(attrs, "cn"));
        alias.setLastName(LdapTemplate.get(attrs, "sn"));
        alias.setPassword(LdapTemplate.get(attrs, "userPassword"));
        // maildrop and ou are read with getAll, since an alias can deliver to several addresses
        // and belong to several departments.
        alias.setMailDrop(LdapTemplate.getAll(attrs, "maildrop"));
        alias.setDepartments(LdapTemplate.getAll(attrs, "ou"));
        alias.setAccountActive(LdapTemplate.getBoolean(attrs, "accountActive"));
        alias.setSmtpAuth(LdapTemplate.getBoolean(attrs, "smtpAuth"));
        alias.setAmavisBypassSpamChecks(LdapTemplate.getBoolean(attrs, "amavisBypassSpamChecks"));
        alias.setAmavisBypassVirusChecks(LdapTemplate.getBoolean(attrs, "amavisBypassVirusChecks"));
        alias.setLastChange(LdapTemplate.getDate(attrs, "lastChange"));
        return alias;
    }
}
