package com.inet.xportal.web.security;

import java.util.List;

/**
 * Role and permission lookups per firm (cidName) and user name; the flag is passed through unchanged.
 */
public interface CloudRoleService {

	public Object getAccount(String cidName, String userName);

	public String getRoles(String cidName, String userName, boolean limited);

	public List<String> baseRoles(String cidName, String userName, boolean limited);

	public List<String> roleAccountBuilder(Object account);
	
	public String getPermissions(String cidName, String userName, boolean external);

}
