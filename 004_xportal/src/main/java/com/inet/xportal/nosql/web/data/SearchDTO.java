package com.inet.xportal.nosql.web.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search: the items found and the total number of matches.
 *
 * @param <T> The element data type for searching elements.
 */
public class SearchDTO<T> {

	private List<T> items;
	private int total;

	public SearchDTO() {
		this(new ArrayList<T>(), 0);
	}

	/**
	 * The total is the number of items.
	 */
	public SearchDTO(final List<T> items) {
		this(items, items == null ? 0 : items.size());
	}

	public SearchDTO(final List<T> items, final int total) {
		this.items = items;
		this.total = total;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
