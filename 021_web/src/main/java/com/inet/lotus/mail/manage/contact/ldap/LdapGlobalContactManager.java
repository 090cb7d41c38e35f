/*
 * Builds the global address list by running LdapMailAccountManager.search under the base DN with
 * the bean's key, domain name and department. Each result that is a mail account or a mail alias
 * becomes an LdapGlobalContact. The whole list is then paged with the bean's start, limit and
 * token. Subclasses only supply the template and base DN.
 */
package com.inet.lotus.mail.manage.contact.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapGlobalContact;
import com.inet.lotus.mail.data.search.ldap.LdapContactSearchBean;
import com.inet.lotus.mail.manage.ldap.LdapMailAccountManager;
import com.inet.lotus.mail.manage.ldap.LdapMailAliasManager;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * The global address list: the mail accounts and aliases of the mail directory.
 */
public abstract class LdapGlobalContactManager {

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;

    protected LdapGlobalContactManager(LdapTemplate ldapTemplate, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
    }

    public PageResult<LdapGlobalContact> pagination(LdapContactSearchBean searchBean) {
        List<LdapGlobalContact> items = new ArrayList<LdapGlobalContact>();
        // Every match is collected into items before paging, so the list holds all matches, not
        // just one page.
        for (SearchResult rs : LdapMailAccountManager.search(ldapTemplate, baseDn, "*", searchBean.getKey(),
                searchBean.getDomainName(), searchBean.getDepartment())) {
            Attributes attrs = rs.getAttributes();
            List<String> objectClasses = LdapTemplate.getAll(attrs, "objectClass");
            // The alias class is tested first, so an entry carrying both object classes is
            // reported as an alias.
            boolean alias = objectClasses.contains(LdapMailAliasManager.OBJECT_CLASS);
            // Results with neither object class are skipped and do not count toward start or
            // limit.
            if (!alias && !objectClasses.contains(LdapMailAccountManager.OBJECT_CLASS)) {
                continue;
            }
            LdapGlobalContact contact = new LdapGlobalContact();
            contact.setEmail(LdapTemplate.get(attrs, "mail"));
            contact.setFullName(LdapTemplate.get(attrs, "cn"));
            contact.setLastName(LdapTemplate.get(attrs, "sn"));
            // Every ou value is kept, so a contact in two departments lists both.
            contact.setDepartments(LdapTemplate.getAll(attrs, "ou"));
            contact.setAlias(alias);
            items.add(contact);
        }
        return LdapTemplate.page(items, searchBean.getStart(), searchBean.getLimit(), searchBean.getToken());
    }
}
