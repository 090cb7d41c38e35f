/*
 * Contract for checking whether an application key is allowed for an account.
 */
package com.inet.xportal.web.security;

public interface CloudAppRestriction {
	
	public boolean matchedAppKey (String account, String appkey);

}
