package com.inet.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged LDAP search: the entries, the total size and the paging cookie.
 */
public class PageResult<T> {

    private List<T> data = new ArrayList<T>();
    private int size;
    private String token;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
