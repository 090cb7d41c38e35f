/*
 * Lifecycle states of a firm, from CREATED through EXPIRED.
 */
package com.inet.xportal.module.web.data;

public enum FirmStatus {
	CREATED, DEPLOY, PUBLISHED, EXPIRED;
}
