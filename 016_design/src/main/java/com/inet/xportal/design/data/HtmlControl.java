package com.inet.xportal.design.data;

/**
 * Html control.
 * 
 *
 */
public enum HtmlControl {

	/**
	 * Html hidden input.
	 */
	HIDDEN,

	/**
	 * Html text input.
	 */
	INPUT,

	/**
	 * Html textarea input.
	 */
	TEXTAREA,

	/**
	 * Html radio input.
	 */
	RADIO,

	/**
	 * Html checkbox input.
	 */
	CHECKBOX,

	/**
	 * Html label element.
	 */
	LABEL,

	/**
	 * Html button element.
	 */
	BUTTON,

	/**
	 * Html list box control.
	 */
	LISTBOX,

	/**
	 * Html browser control.
	 */
	BROWSER;
}
