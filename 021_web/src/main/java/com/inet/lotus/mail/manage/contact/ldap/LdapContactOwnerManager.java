package com.inet.lotus.mail.manage.contact.ldap;

import com.inet.ldap.LdapTemplate;

import javax.naming.directory.Attributes;

/**
 * The owners of personal contacts: one entry uid=owner under the base DN, holding the owner's
 * contacts; made on first use.
 */
public class LdapContactOwnerManager {

    private final LdapTemplate ldapTemplate;
    private final String baseDn;

    public LdapContactOwnerManager(LdapTemplate ldapTemplate, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
    }

    public String ownerDn(String owner) {
        return LdapTemplate.rdn("uid", owner) + "," + baseDn;
    }

    public void ensureOwner(String owner) {
        if (!ldapTemplate.exists(ownerDn(owner))) {
            Attributes attrs = LdapTemplate.attributes("top", "account");
            LdapTemplate.put(attrs, "uid", owner);
            ldapTemplate.bind(ownerDn(owner), attrs);
        }
    }
}
