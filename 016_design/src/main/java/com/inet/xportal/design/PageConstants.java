package com.inet.xportal.design;

/**
 * Interface to use application wide. Collection of constants.
 */
public interface PageConstants {
	/**
	 * Key name under which an HTML page design is stored or passed.
	 */
	public static final String HTML_PAGE_DESIGN = "HTML_PAGE_DESIGN";
	/**
	 * CSS selector for div elements with the icloud-refid class.
	 */
	public static final String CONTENT_REF_TAG = "div.icloud-refid";
}
