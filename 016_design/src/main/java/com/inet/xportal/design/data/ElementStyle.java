package com.inet.xportal.design.data;

/**
 * Element style.
 * 
 *
 */
public enum ElementStyle {

	/**
	 * Element for layout.
	 */
	LAYOUT,

	/**
	 * Element for reference.
	 */
	REFERENCE,

	/**
	 * Element for inner html content.
	 */
	INLINE;
}
