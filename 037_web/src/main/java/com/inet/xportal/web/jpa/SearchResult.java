package com.inet.xportal.web.jpa;

import java.util.List;

/**
 * One page of a JPA query: the rows and the total number of rows.
 */
public class SearchResult<T> {

    private final List<T> items;
    private final int total;

    public SearchResult(List<T> items, int total) {
        this.items = items;
        this.total = total;
    }

    public List<T> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
