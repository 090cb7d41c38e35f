/*
 * Serializable wrapper around a key-to-value file map. It is built either from one pair or from a
 * copy of a given map. getFiles returns the live map, so callers can change its contents.
 */
package com.inet.xportal.cms.web.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AssetMessage implements Serializable {

	
	private static final long serialVersionUID = -9189380551040833312L;
	private final Map<String, String> files=new HashMap<>();

	public AssetMessage(String key,String value) {
		files.put(key, value);
	}
	
	public AssetMessage(Map<String, String> values){
		files.putAll(values);
	}

	public Map<String, String> getFiles() {
		return files;
	}
	
}
