/*
 * Tile context named "PagePluginContext" that returns that same name as its provider key in
 * page-plugin lookups.
 */
package com.inet.xportal.nosql.web.provider;

import javax.inject.Named;

@Named("PagePluginContext")
public class PagePluginContext extends TileContextAbstraction{
	public static final String PAGE_CONTEXT_PROVIDER="PagePluginContext";
	protected String getProvider() {
		return PAGE_CONTEXT_PROVIDER;
	}
}
