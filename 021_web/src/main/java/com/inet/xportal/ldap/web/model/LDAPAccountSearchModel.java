/*
 * Holds the parameters of an account search as a plain mutable bean: a token, a domain and group
 * to search in, a keyword, and a start offset and limit for paging. No setter checks its value.
 */
package com.inet.xportal.ldap.web.model;

public class LDAPAccountSearchModel {

    private String token;
    private String domain;
    private String group;
    private String keyword;
    /**
     * Boxed Integer, so start and limit stay null when the caller sets none, and unboxing a null
     * one into an int throws NullPointerException.
     */
    private Integer start;
    private Integer limit;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
