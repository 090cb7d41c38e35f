package com.inet.xportal.web.security;

import java.util.List;

public interface CloudMultitenant {
	
	/**
	 * Returns role name prefixes for an account within a firm.
	 */
	public List<String> getRolePrefix(String account, String firm, boolean withRoles);

}
