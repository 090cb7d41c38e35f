/*
 * Holds one shared, unsynchronized map from names to classes; bean() hands out the live map, so
 * entries put through it are seen by keySet, getClazz and existed.
 */
package com.inet.xportal.web.cache;

import java.util.HashMap;
import java.util.Set;

public enum GlobalVariableManager {

	INSTANCE();

	private final HashMap<String, Class<?>> instance = new HashMap<>();

	public HashMap<String, Class<?>> bean() {
		return this.instance;
	}

	public boolean existed() {
		return !this.instance.isEmpty();
	}

	public Set<String> keySet() {
		return this.instance.keySet();
	}

	public Class<?> getClazz(final String key) {
		return this.instance.get(key);
	}
}
