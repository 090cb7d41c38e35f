/*
 * Keeps organization users as inetOrgPerson entries at uid=name,ou=parentRdn,o=organization under
 * the base DN, with group membership held as businessCategory values. The DN helpers parentDn and
 * dn place every entry. fill and user map LdapUser to attributes and back, and user partly undoes
 * the sn fallback that fill applies. Paging loads all matches and then slices them with
 * LdapTemplate.page.
 */
package com.inet.lotus.org.permission.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.lotus.org.permission.ldap.LdapUser;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The users of each organization: entries uid=name,ou=people,o=organization under the base DN
 * (inetOrgPerson), the groups kept in businessCategory.
 */
public abstract class LdapUserManager {

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;
    /**
     * Defaults to people. Changing it moves every DN this manager builds, so it must match the
     * unit created for each organization, or lookups miss.
     */
    private String parentRdn = "people";

    protected LdapUserManager(LdapTemplate ldapTemplate, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
    }

    public void setParentRdn(String parentRdn) {
        this.parentRdn = parentRdn;
    }

    protected String parentDn(String organization) {
        // Example: organization acme, the default parent and base dc=example,dc=org give
        // ou=people,o=acme,dc=example,dc=org; dn then prefixes uid=name.
        return LdapTemplate.rdn("ou", parentRdn) + "," + LdapTemplate.rdn("o", organization) + "," + baseDn;
    }

    protected String dn(String organization, String name) {
        return LdapTemplate.rdn("uid", name) + "," + parentDn(organization);
    }

    /** The user of the organization, or null. */
    public LdapUser load(String organization, String name) {
        Attributes attrs = ldapTemplate.lookup(dn(organization, name));
        // No object class check is made, so any entry at that DN becomes an LdapUser.
        return attrs == null ? null : user(attrs);
    }

    public void add(String organization, LdapUser user) {
        Attributes attrs = LdapTemplate.attributes("top", "person", "organizationalPerson", "inetOrgPerson");
        LdapTemplate.put(attrs, "uid", user.getName());
        fill(attrs, user);
        ldapTemplate.bind(dn(organization, user.getName()), LdapTemplate.compact(attrs));
    }

    public void update(String organization, LdapUser user) {
        Attributes attrs = LdapTemplate.attributes();
        fill(attrs, user);
        // The DN comes from the user name and organization, so update cannot rename or move a
        // user, and uid is not rewritten.
        ldapTemplate.modify(dn(organization, user.getName()), attrs);
    }

    public void delete(String organization, String name) {
        ldapTemplate.unbind(dn(organization, name));
    }

    public PageResult<LdapUser> pagination(LdapUserSearchBean searchBean) {
        // Both containDomain and a non-empty organization are needed to search only that
        // organization's people unit; otherwise the whole base DN is searched.
        boolean inOrganization = searchBean.isContainDomain() && searchBean.getOrganization() != null
                && searchBean.getOrganization().length() > 0;
        StringBuilder filter = new StringBuilder("(&(objectClass=inetOrgPerson)(uid=*)");
        filter.append(LdapTemplate.keyFilter(searchBean.getKey(), "uid", "cn", "mail"));
        List<Object> args = new ArrayList<Object>();
        if (searchBean.getGroup() != null && searchBean.getGroup().length() > 0) {
            // The group is the only filter argument, hence {0}.
            filter.append("(businessCategory={0})");
            args.add(searchBean.getGroup());
        }
        List<LdapUser> items = new ArrayList<LdapUser>();
        for (SearchResult rs : ldapTemplate.search(inOrganization ? parentDn(searchBean.getOrganization()) : baseDn,
                filter.append(')').toString(), args.toArray(), SearchControls.SUBTREE_SCOPE)) {
            items.add(user(rs.getAttributes()));
        }
        return LdapTemplate.page(items, searchBean.getStart(), searchBean.getLimit(), searchBean.getToken());
    }

    private void fill(Attributes attrs, LdapUser user) {
        // cn falls back to the name when the full name is null or empty. sn falls back only when
        // the last name is null, so an empty last name is passed as it is.
        LdapTemplate.put(attrs, "cn", user.getFullName() != null && user.getFullName().length() > 0 ? user.getFullName() : user.getName());
        LdapTemplate.put(attrs, "sn", user.getLastName() != null ? user.getLastName() : user.getName());
        LdapTemplate.put(attrs, "givenName", user.getFirstName());
        LdapTemplate.put(attrs, "middleName", user.getMiddleName());
        LdapTemplate.put(attrs, "mail", user.getEmail());
        LdapTemplate.put(attrs, "title", user.getTitle());
        LdapTemplate.put(attrs, "mobile", user.getMobile());
        LdapTemplate.put(attrs, "homePhone", user.getHomePhone());
        LdapTemplate.put(attrs, "businessCategory", user.getGroups());
    }

    private LdapUser user(Attributes attrs) {
        LdapUser user = new LdapUser();
        user.setName(LdapTemplate.get(attrs, "uid"));
        user.setFullName(LdapTemplate.get(attrs, "cn"));
        String lastName = LdapTemplate.get(attrs, "sn");
        // Undoes the sn fallback: for name jdoe with no last name, sn is written as jdoe and read
        // back as null. A real last name equal to the uid is dropped the same way.
        user.setLastName(lastName != null && !lastName.equals(user.getName()) ? lastName : null);
        user.setFirstName(LdapTemplate.get(attrs, "givenName"));
        user.setMiddleName(LdapTemplate.get(attrs, "middleName"));
        user.setEmail(LdapTemplate.get(attrs, "mail"));
        user.setTitle(LdapTemplate.get(attrs, "title"));
        user.setMobile(LdapTemplate.get(attrs, "mobile"));
        user.setHomePhone(LdapTemplate.get(attrs, "homePhone"));
        user.setGroups(LdapTemplate.getAll(attrs, "businessCategory"));
        return user;
    }
}
