package com.inet.lotus.mail.data.search.ldap;

/**
 * Search of the mail accounts of the mail directory.
 */
public class LdapMailSearchBean extends LdapContactSearchBean {

    public LdapMailSearchBean(int start, int limit, String token) {
        super(start, limit, token);
    }
}
