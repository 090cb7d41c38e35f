package com.inet.lotus.auth.ldap;

import com.inet.ldap.LdapTemplate;

/**
 * Checks an account's password by binding as its entry uid=name under the base DN.
 */
public class LdapAuthenticateManager {

    private final LdapTemplate ldapTemplate;
    private final String baseDn;

    public LdapAuthenticateManager(LdapTemplate ldapTemplate, String baseDn) {
        this.ldapTemplate = ldapTemplate;
        this.baseDn = baseDn;
    }

    /** The absolute DN of the account when the password matches, else null. */
    public String authenticate(String username, String password) {
        String dn = LdapTemplate.rdn("uid", username) + "," + baseDn;
        return ldapTemplate.authenticate(dn, password) ? ldapTemplate.absoluteDn(dn) : null;
    }
}
