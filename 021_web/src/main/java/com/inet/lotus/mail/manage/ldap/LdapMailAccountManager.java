/*
 * Reads and writes mail box entries in the LDAP directory and maps them to and from
 * LdapMailAccount beans. The static dn helper places every address at mail=address,vd=domain under
 * the base DN, and the static search helper builds the listing filter. The alias manager reuses
 * both helpers, so mail boxes and aliases share one name space and are told apart only by object
 * class. Writes go through fill and reads through account, so both mappings must be changed
 * together when an attribute is added.
 */
package com.inet.lotus.mail.manage.ldap;

import com.inet.ldap.LdapTemplate;
import com.inet.ldap.PageResult;
import com.inet.lotus.mail.data.search.ldap.LdapMailSearchBean;
import com.inet.lotus.mail.ldap.LdapMailAccount;

import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The mail boxes: entries mail=address,vd=domain under the base DN (phamm VirtualMailAccount).
 */
public abstract class LdapMailAccountManager {

    /**
     * Checked on lookup and used in the search filter; an alias stored at the same DN does not
     * carry this class.
     */
    public static final String OBJECT_CLASS = "VirtualMailAccount";

    protected final LdapTemplate ldapTemplate;
    protected final String baseDn;

    protected LdapMailAccountManager(LdapTemplate ldapTemplate, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
    }

    /** mail=address,vd=domain,base for an address name@domain. */
    public static String dn(String email, String baseDn) {
        int at = email.indexOf('@');
        return LdapTemplate.rdn("mail", email) + "," + LdapTemplate.rdn("vd", email.substring(at + 1)) + "," + baseDn;
    }

    /** The mail box of the address, or null. */
    public LdapMailAccount findByName(String email) {
        Attributes attrs = ldapTemplate.lookup(dn(email, baseDn));
        // Without the object class check, a mail alias at the same address would be returned as a
        // mail box.
        return attrs == null || !LdapTemplate.getAll(attrs, "objectClass").contains(OBJECT_CLASS) ? null : account(attrs);
    }

    public void add(LdapMailAccount account) {
        Attributes attrs = LdapTemplate.attributes("top", OBJECT_CLASS, "Vacation", "VirtualForward", "amavisAccount");
        // mail and creationDate are written only here, and fill leaves them out, so update never
        // rewrites the address or the creation date.
        LdapTemplate.put(attrs, "mail", account.getEmail());
        LdapTemplate.put(attrs, "creationDate", account.getCreateDate());
        fill(attrs, account);
        ldapTemplate.bind(dn(account.getEmail(), baseDn), LdapTemplate.compact(attrs));
    }

    public void update(LdapMailAccount account) {
        Attributes attrs = LdapTemplate.attributes();
        fill(attrs, account);
        // The target DN comes from the account's own address, so update can only change the entry
        // already at that address and never moves it.
        ldapTemplate.modify(dn(account.getEmail(), baseDn), attrs);
    }

    public void activeAccount(String email, boolean active) {
        Attributes attrs = LdapTemplate.attributes();
        // Only accountActive is put into the change set for this entry.
        LdapTemplate.put(attrs, "accountActive", active);
        ldapTemplate.modify(dn(email, baseDn), attrs);
    }

    /** Removes every mail box owned by the user. */
    public void deleteByUserName(String userName) {
        // userName goes in as filter argument {0} rather than being pasted into the filter string.
        // The subtree scope finds the user's boxes under every vd domain of the base.
        for (SearchResult rs : ldapTemplate.search(baseDn, "(&(objectClass=" + OBJECT_CLASS + ")(uid={0}))",
                new Object[] { userName }, SearchControls.SUBTREE_SCOPE)) {
            ldapTemplate.unbind(rs.getName());
        }
    }

    /**
     * All matches are loaded and mapped first; LdapTemplate.page then picks the requested slice
     * using the bean's start, limit and token.
     */
    public PageResult<LdapMailAccount> pagination(LdapMailSearchBean searchBean) {
        List<LdapMailAccount> items = new ArrayList<LdapMailAccount>();
        for (SearchResult rs : search(ldapTemplate, baseDn, OBJECT_CLASS, searchBean.getKey(), searchBean.getDomainName(),
                searchBean.getDepartment())) {
            items.add(account(rs.getAttributes()));
        }
        return LdapTemplate.page(items, searchBean.getStart(), searchBean.getLimit(), searchBean.getToken());
    }

    /** Entries of the object class (of the domain, of the department) whose address or name has the key. */
    public static List<SearchResult> search(LdapTemplate ldapTemplate, String baseDn, String objectClass, String key,
            String domainName, String department) {
        // Example: object class VirtualMailAccount with department Sales gives
        // (&(objectClass=VirtualMailAccount)(mail=*), then the key part, then (ou={0}), with args
        // [Sales]. The ')' closing the (& is appended only at the very end.
        StringBuilder filter = new StringBuilder("(&(objectClass=" + objectClass + ")(mail=*)");
        filter.append(LdapTemplate.keyFilter(key, "mail", "cn"));
        List<Object> args = new ArrayList<Object>();
        if (department != null && department.length() > 0) {
            // {0} is correct only while the department is the sole filter argument; adding another
            // placeholder means renumbering them.
            filter.append("(ou={0})");
            args.add(department);
        }
        // A domain name narrows the base to vd=domain,baseDn; a null or empty one searches the
        // whole base DN.
        String base = domainName != null && domainName.length() > 0 ? LdapTemplate.rdn("vd", domainName) + "," + baseDn : baseDn;
        return ldapTemplate.search(base, filter.append(')').toString(), args.toArray(), SearchControls.SUBTREE_SCOPE);
    }

    /**
     * Shared by add and update. Because mail and creationDate are left out, an update cannot
     * change them.
     */
    private void fill(Attributes attrs, LdapMailAccount account) {
        LdapTemplate.put(attrs, "uid", account.getUserName());
        LdapTemplate.put(attrs, "userCode", account.getUserCode());
        LdapTemplate.put(attrs, "cn", account.getFullName());
        LdapTemplate.put(attrs, "sn", account.getLastName());
        LdapTemplate.put(attrs, "userPassword", account.getPassword());
        LdapTemplate.put(attrs, "secureTicket", account.getSecureTicket());
        LdapTemplate.put(attrs, "maildrop", account.getForwardAddress());
        LdapTemplate.put(attrs, "forwardActive", account.isForwardActive());
        LdapTemplate.put(attrs, "accountActive", account.isAccountActive());
        LdapTemplate.put(attrs, "smtpAuth", account.isSmtpAuth());
        LdapTemplate.put(attrs, "vdHome", account.getVdHome());
        LdapTemplate.put(attrs, "mailbox", account.getMailBox());
        LdapTemplate.put(attrs, "quota", account.getQuota());
        LdapTemplate.put(attrs, "otherTransport", account.getOtherTransport());
        LdapTemplate.put(attrs, "amavisBypassSpamChecks", account.isAmavisBypassSpamChecks());
        LdapTemplate.put(attrs, "amavisBypassVirusChecks", account.isAmavisBypassVirusChecks());
        LdapTemplate.put(attrs, "amavisSpamKillLevel", account.getAmavisSpamKillLevel());
        LdapTemplate.put(attrs, "amavisSpamTag2Level", account.getAmavisSpamTag2Level());
        LdapTemplate.put(attrs, "amavisSpamTagLevel", account.getAmavisSpamTagLevel());
        LdapTemplate.put(attrs, "lastChange", account.getLastChange());
    }

    /**
     * Inverse of fill, plus mail and creationDate; flags are read with getBoolean and dates with
     * getDate.
     */
    private LdapMailAccount account(Attributes attrs) {
        LdapMailAccount account = new LdapMailAccount();
        account.setEmail(LdapTemplate.get(attrs, "mail"));
        account.setUserName(LdapTemplate.get(attrs, "uid"));
        account.setUserCode(LdapTemplate.get(attrs, "userCode"));
        account.setFullName(LdapTemplate.get(attrs, "cn"));
        account.setLastName(LdapTemplate.get(attrs, "sn"));
        account.setPassword(LdapTemplate.get(attrs, "userPassword"));
        account.setSecureTicket(LdapTemplate.get(attrs, "secureTicket"));
        account.setForwardAddress(LdapTemplate.get(attrs, "maildrop"));
        account.setForwardActive(LdapTemplate.getBoolean(attrs, "forwardActive"));
        account.setAccountActive(LdapTemplate.getBoolean(attrs, "accountActive"));
        account.setSmtpAuth(LdapTemplate.getBoolean(attrs, "smtpAuth"));
        account.setVdHome(LdapTemplate.get(attrs, "vdHome"));
        account.setMailBox(LdapTemplate.get(attrs, "mailbox"));
        account.setQuota(LdapTemplate.get(attrs, "quota"));
        account.setOtherTransport(LdapTemplate.get(attrs, "otherTransport"));
        account.setAmavisBypassSpamChecks(LdapTemplate.getBoolean(attrs, "amavisBypassSpamChecks"));
        account.setAmavisBypassVirusChecks(LdapTemplate.getBoolean(attrs, "amavisBypassVirusChecks"));
        account.setAmavisSpamKillLevel(LdapTemplate.get(attrs, "amavisSpamKillLevel"));
        account.setAmavisSpamTag2Level(LdapTemplate.get(attrs, "amavisSpamTag2Level"));
        account.setAmavisSpamTagLevel(LdapTemplate.get(attrs, "amavisSpamTagLevel"));
        account.setCreateDate(LdapTemplate.getDate(attrs, "creationDate"));
        account.setLastChange(LdapTemplate.getDate(attrs, "lastChange"));
        return account;
    }
}
