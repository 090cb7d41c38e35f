package com.inet.xportal.web.security;

import java.util.List;

/**
 * Role and permission lookups per account and system; newsession is passed through unchanged.
 */
public interface CloudRoleService {

	public Object getAccount(String account, String system);

	public String getRoles(String no, String system, boolean newsession);

	public List<String> baseRoles(String no, String system, boolean newsession);

	public List<String> roleAccountBuilder(Object account);
	
	public String getPermissions(String account, String system, boolean newsession);

}
