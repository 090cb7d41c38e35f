/*
 * The service categories that a license can cover.
 */
package com.inet.xportal.module.web.data;

public enum LicenseServiceType {
	OS, SQL, NOSQL, APPLICATION
}
