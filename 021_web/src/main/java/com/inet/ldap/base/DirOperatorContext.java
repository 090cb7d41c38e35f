package com.inet.ldap.base;

import com.inet.ldap.support.LdapContextSource;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Hands out directory contexts from a context source: read-write as the configured account, or
 * bound as a given entry to check its password.
 */
public class DirOperatorContext {

    private final LdapContextSource contextSource;

    public DirOperatorContext(LdapContextSource contextSource) {
        this.contextSource = contextSource;
    }

    public DirContext getContext() throws NamingException {
        return contextSource.getContext();
    }

    public DirContext getContext(String dn, String password) throws NamingException {
        return contextSource.getContext(dn, password);
    }

    public LdapContextSource getContextSource() {
        return contextSource;
    }
}
