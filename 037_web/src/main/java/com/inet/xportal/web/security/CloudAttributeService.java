/*
 * Base for services that return an attribute map for an account and system; logout does nothing
 * unless a subclass overrides it.
 */
package com.inet.xportal.web.security;

import java.util.Map;

public abstract class CloudAttributeService {
	
	public abstract Map<String, String> getAttributes(String account, String system, boolean newsession);
	
	 public void logout(String account){}

}
