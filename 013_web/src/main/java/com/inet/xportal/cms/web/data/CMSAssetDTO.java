/*
 * Adds a list of binary models to an asset model. The list starts empty, but setItems replaces it
 * by reference and accepts null.
 */
package com.inet.xportal.cms.web.data;

import com.inet.xportal.cms.web.model.CMSAssetModel;
import com.inet.xportal.cms.web.model.CMSBinaryModel;

import java.util.ArrayList;
import java.util.List;

public class CMSAssetDTO extends CMSAssetModel {
	
	private List<CMSBinaryModel> items = new ArrayList<>();

	public List<CMSBinaryModel> getItems() {
		return items;
	}

	public void setItems(List<CMSBinaryModel> items) {
		this.items = items;
	}

}
