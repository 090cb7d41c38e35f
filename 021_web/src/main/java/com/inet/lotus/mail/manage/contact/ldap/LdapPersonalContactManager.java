/*
 * Stores each owner's personal contacts as inetOrgPerson entries one level under that owner's
 * entry from LdapContactOwnerManager, each named by its full name. fill and contact are the two
 * halves of one attribute mapping: add and update write through fill, while lookups and searches
 * read through contact. Only addContact creates the owner entry; the other calls expect it to
 * exist already.
 */
package com.inet.lotus.mail.manage.contact.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.lotus.mail.contact.ldap.LdapPersonalContact;
import com.inet.lotus.mail.data.search.ldap.LdapPersonalContactSearchBean;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The personal contacts of each owner: entries cn=full name under the owner's entry
 * (inetOrgPerson); the full name is the contact's key.
 */
public abstract class LdapPersonalContactManager {

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;
    protected final LdapContactOwnerManager ownerManager;

    protected LdapPersonalContactManager(LdapTemplate ldapTemplate, String baseDn, LdapContactOwnerManager ownerManager) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
        this.ownerManager = ownerManager;
    }

    /**
     * For owner o and full name n the DN is the cn=n RDN followed by uid=o and the base DN. Two
     * contacts of one owner with the same full name therefore map to one DN.
     */
    protected String dn(String owner, String name) {
        return LdapTemplate.rdn("cn", name) + "," + ownerManager.ownerDn(owner);
    }

    public void addContact(String owner, LdapPersonalContact contact) {
        // The owner entry must exist before a child can be bound under it; ensureOwner binds it
        // only when it is absent.
        ownerManager.ensureOwner(owner);
        // The person class requires cn and sn, which is why cn is set here and sn is filled from
        // the full name in fill.
        Attributes attrs = LdapTemplate.attributes("top", "person", "organizationalPerson", "inetOrgPerson");
        LdapTemplate.put(attrs, "cn", contact.getFullName());
        fill(attrs, contact);
        // The DN is built from the same full name that was put as cn, so the RDN and the cn value
        // agree.
        ldapTemplate.bind(dn(owner, contact.getFullName()), LdapTemplate.compact(attrs));
    }

    /** The owner's contact of that full name, or null. */
    public LdapPersonalContact findByName(String owner, String name) {
        Attributes attrs = ldapTemplate.lookup(dn(owner, name));
        return attrs == null ? null : contact(attrs);
    }

    public void updateContact(String owner, LdapPersonalContact contact) {
        // Sends no object classes and no cn, only the attributes fill sets. Because the DN comes
        // from the full name, this call selects the contact by its name and cannot rename it.
        Attributes attrs = LdapTemplate.attributes();
        fill(attrs, contact);
        ldapTemplate.modify(dn(owner, contact.getFullName()), attrs);
    }

    public void deleleContact(String owner, String name) {
        // Removes only the contact entry; the owner entry stays.
        ldapTemplate.unbind(dn(owner, name));
    }

    public PageResult<LdapPersonalContact> pagination(LdapPersonalContactSearchBean searchBean) {
        // Keeps only inetOrgPerson entries, and the part built by keyFilter narrows them on cn,
        // displayName or mail.
        String filter = "(&(objectClass=inetOrgPerson)" + LdapTemplate.keyFilter(searchBean.getKey(), "cn", "displayName", "mail") + ")";
        List<LdapPersonalContact> items = new ArrayList<LdapPersonalContact>();
        // One-level scope under the owner's entry limits the results to that owner's own contacts.
        for (SearchResult rs : ldapTemplate.search(ownerManager.ownerDn(searchBean.getOwner()), filter, null,
                SearchControls.ONELEVEL_SCOPE)) {
            items.add(contact(rs.getAttributes()));
        }
        // All matches are read into items before LdapTemplate.page cuts out the requested page.
        return LdapTemplate.page(items, searchBean.getStart(), searchBean.getLimit(), searchBean.getToken());
    }

    private void fill(Attributes attrs, LdapPersonalContact contact) {
        // sn gets the full name, the same value that addContact puts as cn.
        LdapTemplate.put(attrs, "sn", contact.getFullName());
        LdapTemplate.put(attrs, "displayName", contact.getDisplayName());
        LdapTemplate.put(attrs, "mail", contact.getEmail());
        LdapTemplate.put(attrs, "homePhone", contact.getHomeNumber());
        LdapTemplate.put(attrs, "mobile", contact.getMobileNumber());
        LdapTemplate.put(attrs, "facsimileTelephoneNumber", contact.getFaxNumber());
        LdapTemplate.put(attrs, "pager", contact.getPagerNumber());
        LdapTemplate.put(attrs, "telephoneNumber", contact.getWorkNumber());
        // group maps to ou, and contact reads only one value back with get.
        LdapTemplate.put(attrs, "ou", contact.getGroup());
        LdapTemplate.put(attrs, "postalAddress", contact.getPostalAddress());
        LdapTemplate.put(attrs, "l", contact.getCity());
    }

    private LdapPersonalContact contact(Attributes attrs) {
        LdapPersonalContact contact = new LdapPersonalContact();
        // The full name comes from cn, not sn, so it is the value that findByName and
        // deleleContact use to rebuild the DN.
        contact.setFullName(LdapTemplate.get(attrs, "cn"));
        contact.setDisplayName(LdapTemplate.get(attrs, "displayName"));
        contact.setEmail(LdapTemplate.get(attrs, "mail"));
        contact.setHomeNumber(LdapTemplate.get(attrs, "homePhone"));
        contact.setMobileNumber(LdapTemplate.get(attrs, "mobile"));
        contact.setFaxNumber(LdapTemplate.get(attrs, "facsimileTelephoneNumber"));
        contact.setPagerNumber(LdapTemplate.get(attrs, "pager"));
        contact.setWorkNumber(LdapTemplate.get(attrs, "telephoneNumber"));
        contact.setGroup(LdapTemplate.get(attrs, "ou"));
        contact.setPostalAddress(LdapTemplate.get(attrs, "postalAddress"));
        contact.setCity(LdapTemplate.get(attrs, "l"));
        return contact;
    }
}
