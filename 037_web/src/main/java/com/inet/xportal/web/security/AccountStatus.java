package com.inet.xportal.web.security;

/**
 * Account states: normal, locked or disabled, per the constant comments.
 */
public enum AccountStatus{
	/**
	 * State: Normal
	 */
	ACTIVATED, 
	/**
	 * State: Locked
	 */
	LOCKED, 
	
	/**
	 * State: Disabled
	 */	
	INACTIVATED	;
}
