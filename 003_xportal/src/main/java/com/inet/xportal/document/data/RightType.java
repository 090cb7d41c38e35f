/*
 * Four permission levels; DocumentOnlineAbstraction compares their name() strings for WRITE and
 * ALL.
 */
package com.inet.xportal.document.data;

/**
 * Permission type
 * 
 *
 */
public enum RightType {
	VIEW, WRITE, DELETE, ALL;
}
