/*
 * Builds slash-joined keys for resource lookups and stores resolved strings in the "key-resources"
 * local cache with an expiry of 60.
 */
package com.inet.xportal.web.cache;

import com.inet.xportal.web.action.AbstractBaseAction;

import org.apache.shiro.util.StringUtils;

public enum KeyResourceManager {

	INSTANCE();

	public class KeyResourceCacheManager extends LocalCacheManager<String> {

		private KeyResourceCacheManager() {
			super("key-resources", 60);
		}

		/**
		 * The two-argument form always applies expiry 60.
		 */
		@Override
		public void setItem(final String key, final String value) {
			super.setItem(key, value, 60);
		}
	}

	private final KeyResourceCacheManager instance = new KeyResourceCacheManager();

	public KeyResourceCacheManager keys() {
		return instance;
	}

	public String getKey(final String kind, final String category, final String title) {
		return kind + "/" + keyGroup(category, title);
	}

	public String keyGroup(final String category, final String title) {
		// An empty or null category yields just the title.
		return StringUtils.hasLength(category) ? category + "/" + title : title;
	}

	/**
	 * Shifts the arguments into the three-string form, giving "category/title/lang", or
	 * "category/lang" when title is empty, where lang is the action's multilingual value.
	 */
	public String getKey(final AbstractBaseAction action, final String category, final String title) {
		return getKey(category, title, action.getMultilangual());
	}

	public String getKey(final AbstractBaseAction action, final String category) {
		return getKey(category, "", action.getMultilangual());
	}
}
