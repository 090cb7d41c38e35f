/*
 * Lists the four asset kinds, including OTHERS.
 */
package com.inet.xportal.cms.web.data;

public enum AssetType {
	VIDEO,IMAGE,DOCUMENT,OTHERS;
}
