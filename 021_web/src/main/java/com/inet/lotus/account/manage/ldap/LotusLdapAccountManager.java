/*
 * Maps account beans onto directory entries named uid=<name> under one base DN, with every read
 * and write going through the template. Each change builds a fresh attribute set with the template
 * helpers. Insert binds a compacted full set with object classes, while profile, password, photo,
 * certificate and delete-flag changes send only their attributes through modify, where an
 * attribute without values clears the field. Reads turn attributes back into beans, and pagination
 * builds a filter from the search bean, loads every match and cuts the page in memory.
 */
package com.inet.lotus.account.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.lotus.account.ldap.LdapAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * The common accounts, one entry uid=name under the base DN (inetOrgPerson), each with a
 * generated code, its password hash, photo and certificate.
 */
public class LotusLdapAccountManager {

    private final LdapTemplate ldapTemplate;
    /**
     * Relative to the context's base DN, like every name passed to the template.
     */
    private final String baseDn;
    /**
     * A SearchControls scope constant, used only by pagination.
     */
    private final int searchScope;

    public LotusLdapAccountManager(LdapTemplate ldapTemplate, String baseDn, int searchScope) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
        this.searchScope = searchScope;
    }

    protected String dn(String name) {
        // The name is escaped as a DN value, so a name containing a comma stays one RDN.
        return LdapTemplate.rdn("uid", name) + "," + baseDn;
    }

    /** The account, or null when there is none. */
    public LdapAccount findByName(String name) {
        Attributes attrs = ldapTemplate.lookup(dn(name));
        return attrs == null ? null : account(attrs);
    }

    /** The absolute DN of the account, null when there is none. */
    public String getAccountDn(String name) {
        // This makes two directory reads and returns the absolute DN that a bind needs, not the
        // relative one.
        return ldapTemplate.exists(dn(name)) ? ldapTemplate.absoluteDn(dn(name)) : null;
    }

    /** Stores a new account under a new code and returns it. */
    public LdapAccount insert(LdapAccount account) {
        // Any code already on the account is replaced.
        account.setCode(UUID.randomUUID().toString());
        Attributes attrs = LdapTemplate.attributes("top", "person", "organizationalPerson", "inetOrgPerson");
        fill(attrs, account);
        LdapTemplate.put(attrs, "uid", account.getName());
        LdapTemplate.put(attrs, "userPassword", account.getPassword());
        // compact drops the attributes that put left without values for null fields, so the new
        // entry carries only filled ones.
        ldapTemplate.bind(dn(account.getName()), LdapTemplate.compact(attrs));
        return account;
    }

    /** Writes the profile fields (not the password) of the account. */
    public void update(LdapAccount account) {
        Attributes attrs = LdapTemplate.attributes();
        // Every field fill writes is replaced on the entry, so a null field, the code included,
        // removes that attribute; the password is not among them.
        fill(attrs, account);
        ldapTemplate.modify(dn(account.getName()), attrs);
    }

    /** Removes the account, or when markOnly only flags it deleted. */
    public void deleteByName(String name, boolean markOnly) {
        if (markOnly) {
            Attributes attrs = LdapTemplate.attributes();
            LdapTemplate.put(attrs, "deleted", Boolean.TRUE);
            ldapTemplate.modify(dn(name), attrs);
        } else {
            ldapTemplate.unbind(dn(name));
        }
    }

    /**
     * The value is written as given, so the caller decides its form.
     */
    public void resetPasswordByName(String name, String password) {
        Attributes attrs = LdapTemplate.attributes();
        LdapTemplate.put(attrs, "userPassword", password);
        ldapTemplate.modify(dn(name), attrs);
    }

    /** Sets the new password once the current one is verified by a bind. */
    public void changePassword(String name, String password, String newPassword) {
        // Checked by binding as the account; authenticate refuses an empty current password, so
        // that always fails here.
        if (!ldapTemplate.authenticate(dn(name), password)) {
            throw new IllegalArgumentException("The current password of " + name + " does not match.");
        }
        resetPasswordByName(name, newPassword);
    }

    /** An empty photo removes it. */
    public void updatePhoto(String name, byte[] photo) {
        // A null or empty photo leaves the attribute without values, and modify then removes it.
        Attributes attrs = LdapTemplate.attributes();
        LdapTemplate.put(attrs, "jpegPhoto", photo);
        ldapTemplate.modify(dn(name), attrs);
    }

    public byte[] getPhoto(String name) {
        return LdapTemplate.getBytes(ldapTemplate.lookup(dn(name)), "jpegPhoto");
    }

    public void updateCertificate(String name, byte[] certificate) {
        Attributes attrs = LdapTemplate.attributes();
        LdapTemplate.put(attrs, "userCertificate", certificate);
        ldapTemplate.modify(dn(name), attrs);
    }

    public byte[] getCertificate(String name) {
        return LdapTemplate.getBytes(ldapTemplate.lookup(dn(name)), "userCertificate");
    }

    public PageResult<LdapAccount> pagination(BasicLdapAccountSearchBean searchBean) {
        // Example: key ann, containDomain set and deleted false give
        // (&(objectClass=inetOrgPerson)(uid=*)(|(uid=*ann*)(cn=*ann*)(mail=*ann*))(uid=*@*)(!(deleted=TRUE))).
        StringBuilder filter = new StringBuilder("(&(objectClass=inetOrgPerson)(uid=*)");
        filter.append(LdapTemplate.keyFilter(searchBean.getKey(), "uid", "cn", "mail"));
        if (searchBean.isContainDomain()) {
            filter.append("(uid=*@*)");
        }
        // A null deleted adds no condition, so live and deleted accounts both match.
        if (Boolean.TRUE.equals(searchBean.getDeleted())) {
            filter.append("(deleted=TRUE)");
        } else if (Boolean.FALSE.equals(searchBean.getDeleted())) {
            filter.append("(!(deleted=TRUE))");
        }
        List<LdapAccount> items = new ArrayList<LdapAccount>();
        // Every match is loaded and converted before paging, so the size is the full count; the
        // token is only passed through.
        for (SearchResult rs : ldapTemplate.search(baseDn, filter.append(')').toString(), null, searchScope)) {
            items.add(account(rs.getAttributes()));
        }
        return LdapTemplate.page(items, searchBean.getStart(), searchBean.getLimit(), searchBean.getToken());
    }

    private void fill(Attributes attrs, LdapAccount account) {
        String fullName = join(account.getFirstName(), account.getMiddleName(), account.getLastName());
        // cn and sn fall back to the name because the person class requires both. Example: first
        // name Ann, empty middle name and last name Lee give cn "Ann Lee"; with no names at all,
        // cn and sn are the name.
        LdapTemplate.put(attrs, "cn", fullName.length() > 0 ? fullName : account.getName());
        LdapTemplate.put(attrs, "sn", account.getLastName() != null ? account.getLastName() : account.getName());
        LdapTemplate.put(attrs, "givenName", account.getFirstName());
        LdapTemplate.put(attrs, "middleName", account.getMiddleName());
        LdapTemplate.put(attrs, "employeeNumber", account.getCode());
        LdapTemplate.put(attrs, "mail", account.getEmail());
        LdapTemplate.put(attrs, "gender", account.getGender());
        LdapTemplate.put(attrs, "birthday", account.getBirthday());
        LdapTemplate.put(attrs, "l", account.getCity());
        LdapTemplate.put(attrs, "st", account.getState());
        LdapTemplate.put(attrs, "co", account.getCountry());
        LdapTemplate.put(attrs, "postalCode", account.getPostalCode());
        LdapTemplate.put(attrs, "preferredLanguage", account.getLanguage());
        LdapTemplate.put(attrs, "timeZone", account.getTimeZone());
        LdapTemplate.put(attrs, "deleted", account.isDeleted());
    }

    private static String join(String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (name != null && name.trim().length() > 0) {
                // Blank parts are skipped, and one space separates the rest.
                sb.append(sb.length() > 0 ? " " : "").append(name.trim());
            }
        }
        return sb.toString();
    }

    private LdapAccount account(Attributes attrs) {
        LdapAccount account = new LdapAccount();
        account.setName(LdapTemplate.get(attrs, "uid"));
        account.setCode(LdapTemplate.get(attrs, "employeeNumber"));
        account.setPassword(LdapTemplate.get(attrs, "userPassword"));
        account.setEmail(LdapTemplate.get(attrs, "mail"));
        account.setFirstName(LdapTemplate.get(attrs, "givenName"));
        account.setMiddleName(LdapTemplate.get(attrs, "middleName"));
        String lastName = LdapTemplate.get(attrs, "sn");
        // Undoes the sn fallback in fill: an sn equal to the name is read as no last name.
        account.setLastName(lastName != null && !lastName.equals(account.getName()) ? lastName : null);
        account.setGender(LdapTemplate.get(attrs, "gender"));
        account.setBirthday(LdapTemplate.getDate(attrs, "birthday"));
        account.setCity(LdapTemplate.get(attrs, "l"));
        account.setState(LdapTemplate.get(attrs, "st"));
        account.setCountry(LdapTemplate.get(attrs, "co"));
        account.setPostalCode(LdapTemplate.get(attrs, "postalCode"));
        account.setLanguage(LdapTemplate.get(attrs, "preferredLanguage"));
        account.setTimeZone(LdapTemplate.get(attrs, "timeZone"));
        account.setDeleted(LdapTemplate.getBoolean(attrs, "deleted"));
        return account;
    }
}
