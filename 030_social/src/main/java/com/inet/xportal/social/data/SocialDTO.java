/*
 * Holds a list of object ids with a separate total count, both fixed at construction. The list
 * reference is stored exactly as given.
 */
package com.inet.xportal.social.data;

import java.util.List;

import org.bson.types.ObjectId;

public class SocialDTO {

	private final List<ObjectId> items;

	private final int total;

	public SocialDTO(final List<ObjectId> items, final int total) {
		this.items = items;
		this.total = total;
	}

	public List<ObjectId> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}
}
