/*
 * Lists the three kinds of CMS summary: application, theme and plugin.
 */
package com.inet.xportal.cms.web.data;

public enum CMSSummaryType {
	APPLICATION,THEME,PLUGIN

}
