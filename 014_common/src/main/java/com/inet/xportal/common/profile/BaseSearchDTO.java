package com.inet.xportal.common.profile;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user-profile backend search: its items, the total number of hits and the token
 * that asks for the next page (LDAP paging; empty when there is none).
 */
public class BaseSearchDTO<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<T> items;
	private final int total;
	private final String token;

	public BaseSearchDTO(List<T> items, int total, String token) {
		this.items = items;
		this.total = total;
		this.token = token;
	}

	public List<T> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

	public String getToken() {
		return token;
	}
}
