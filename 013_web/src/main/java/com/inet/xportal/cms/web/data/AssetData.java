/*
 * Holds an asset list together with a base flag; both are fixed at construction, and the list
 * reference is kept as given.
 */
package com.inet.xportal.cms.web.data;

import java.util.List;

public class AssetData {
	
	final List<?> asset;
	final boolean base;
	
	public AssetData(List<?> asset, boolean base) {
		this.asset = asset;
		this.base = base;
	}

	public List<?> getAsset() {
		return asset;
	}

	public boolean isBase() {
		return base;
	}

}
