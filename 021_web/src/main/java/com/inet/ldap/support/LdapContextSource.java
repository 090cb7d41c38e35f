package com.inet.ldap.support;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.InitialLdapContext;

/**
 * Where and as whom to connect: the server urls, the base DN every name is relative to, and the
 * bind account. Opens JNDI LDAP contexts rooted at the base.
 */
public class LdapContextSource {

    private String[] urls;
    private String userName;
    private String password;
    private String base;
    private Map<String, Object> baseEnvironment;
    private String dirObjectFactory;
    private boolean pooled;

    public LdapContextSource(String[] urls, String userName, String password, String base,
            Map<String, Object> baseEnvironment, String dirObjectFactory, boolean cacheEnvironment,
            String authenticationSource, boolean anonymousReadOnly, boolean pooled) {
        this.urls = urls;
        this.userName = userName;
        this.password = password;
        this.base = base;
        this.baseEnvironment = baseEnvironment;
        this.dirObjectFactory = dirObjectFactory;
        this.pooled = pooled;
    }

    /**
     * A context bound as the configured account (anonymous when no user name is set); names given
     * to it are relative to the base DN.
     */
    public DirContext getContext() throws NamingException {
        return getContext(userName, password);
    }

    /**
     * A context bound with the given absolute DN and password: the bind fails on a wrong password.
     */
    public DirContext getContext(String principal, String credentials) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        if (baseEnvironment != null) {
            env.putAll(baseEnvironment);
        }
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        StringBuilder providers = new StringBuilder();
        for (String url : urls) {
            if (providers.length() > 0) {
                providers.append(' ');
            }
            providers.append(url);
            if (base != null && base.length() > 0) {
                providers.append('/').append(base.replace(" ", "%20"));
            }
        }
        env.put(Context.PROVIDER_URL, providers.toString());
        if (principal != null && principal.length() > 0) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
        }
        env.put("com.sun.jndi.ldap.connect.pool", String.valueOf(pooled && principal != null && principal.equals(userName)));
        env.put("java.naming.ldap.attributes.binary", "jpegPhoto userCertificate");
        return new InitialLdapContext(env, null);
    }

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPooled(boolean pooled) {
        this.pooled = pooled;
    }

    public String getDirObjectFactory() {
        return dirObjectFactory;
    }
}
