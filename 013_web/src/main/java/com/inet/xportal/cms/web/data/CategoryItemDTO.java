/*
 * Holds a category's uuid, name and type together with a search result of its items; all values
 * are fixed at construction.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;

public class CategoryItemDTO {
	private final String name;
	private final String uuid;
	private final String type;
	private final SearchDTO<CMSItemModel> items;
	
	public CategoryItemDTO(String uuid, String name, SearchDTO<CMSItemModel> items) {
		this.uuid = uuid;
		this.name = name;
		// The three-argument constructor sets the type to an empty string rather than null.
		this.type = "";
		this.items = items;
	}
	
	public CategoryItemDTO(String uuid, String name, String type, SearchDTO<CMSItemModel> items) {
		this.uuid = uuid;
		this.name = name;
		this.type = type;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public String getUuid() {
		return uuid;
	}
	
	public String getType() {
		return type;
	}

	public SearchDTO<CMSItemModel> getItems() {
		return items;
	}

}
