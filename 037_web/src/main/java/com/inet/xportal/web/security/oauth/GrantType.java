package com.inet.xportal.web.security.oauth;

/**
 * OAuth2 grant types.
 */
public enum GrantType {
	/**
	 * The only grant type this enum declares.
	 */
	JWT
}
