/*
 * Sharing policy kinds. Services send their names as plain strings, for example "FRIEND" and
 * "COMPANY".
 */
package com.inet.xportal.social.data;

public enum PolicyType {

	FRIEND, INDIVIDUAL, APPLICATION, COMPANY
}
