/*
 * Three member roles: TEXT, MEMBER and VIEWER.
 */
package com.inet.xportal.module.web.data;

public enum RoleMember {
	TEXT, MEMBER, VIEWER
}
