package com.inet.lotus.mail.data.search.ldap;

/**
 * Search of the aliases of the mail directory.
 */
public class LdapAliasSearchBean extends LdapContactSearchBean {

    public LdapAliasSearchBean(int start, int limit, String token) {
        super(start, limit, token);
    }
}
