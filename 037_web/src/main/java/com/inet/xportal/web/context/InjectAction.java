package com.inet.xportal.web.context;

/**
 * The callback interface for action inject.
 *
 */
public interface InjectAction {
	/**
	 * Invocation for inject properties.
	 */
	void inject();
}
