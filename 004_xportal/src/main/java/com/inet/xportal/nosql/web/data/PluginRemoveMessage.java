/*
 * Serializable message naming a site ID and module, plus five lists of removed resource names:
 * scripts, fonts, pages, themes and widgets. Each list is created empty with the object and is
 * never replaced, so callers fill it through its getter.
 */
package com.inet.xportal.nosql.web.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Message carrying the resources removed for a site module.
 */
public class PluginRemoveMessage implements Serializable {

	private static final long serialVersionUID = 4777842972313061924L;

	private final String siteID, module;
	private final List<String> scripts = new ArrayList<>(),
			fonts = new ArrayList<>(), pages = new ArrayList<>(),
			themes = new ArrayList<>(),widgets = new ArrayList<>() ;

	/**
	 * @param siteID
	 *            String
	 * @param module
	 *            String
	 */
	public PluginRemoveMessage(String siteID, String module) {
		this.siteID = siteID;
		this.module = module;
	}

	public String getSiteID() {
		return siteID;
	}

	public String getModule() {
		return module;
	}

	/**
	 * Returns the internal list itself, so adding to it changes this message.
	 */
	public List<String> getScripts() {
		return scripts;
	}

	public List<String> getFonts() {
		return fonts;
	}

	public List<String> getPages() {
		return pages;
	}

	public List<String> getThemes() {
		return themes;
	}

	public List<String> getWidgets() {
		return widgets;
	}

}
