/*
 * Fixed set of three folder kinds, ROOT, COMPANY and TEMPLATE, in that ordinal order.
 */
package com.inet.xportal.document.data;

public enum FolderType {
	ROOT, COMPANY, TEMPLATE;

}
