/*
 * Wraps a list of CMS items and finds one of them by its menu ID. The list comes either directly
 * or from a search result.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.cms.web.model.CMSItemModel;
import com.inet.xportal.nosql.web.data.SearchDTO;

import java.util.List;

public class MenuItemDTO {
	private final List<CMSItemModel> items;
	
	public MenuItemDTO(List<CMSItemModel> items) {
		this.items = items;
	}
	
	public MenuItemDTO(SearchDTO<CMSItemModel> searchResult) {
		// A null search result, or one whose total is zero, leaves items null, so menu then
		// returns null for any ID.
		this.items = (searchResult!=null && searchResult.getTotal()>0)?searchResult.getItems():null;
	}

	public List<CMSItemModel> getItems() {
		return items;
	}
	
	public CMSItemModel menu(String menuId){
		if(items!=null){
			for (CMSItemModel cmsItemModel : items) {
				// The scan returns the first item in list order whose menu ID equals the argument,
				// so with duplicate IDs the later items are never returned.
				if(cmsItemModel.getMenuID().equals(menuId))
					return cmsItemModel;
			}
		}
		return null;
	}
	
}
