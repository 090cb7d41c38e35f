package com.inet.ldap;

/**
 * One page of a directory search: the first record, the page size, the paging token and the
 * keyword.
 */
public abstract class LdapSearchBean {

    private final int start;
    private final int limit;
    private final String token;
    private String key;

    protected LdapSearchBean(int start, int limit, String token) {
        this.start = start;
        this.limit = limit;
        this.token = token;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public String getToken() {
        return token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
