/*
 * Lists the three content states: created, internal and published.
 */
package com.inet.xportal.cms.web.data;

public enum StatusType {
	CREATED,INTERNAL,PUBLISHED
}
