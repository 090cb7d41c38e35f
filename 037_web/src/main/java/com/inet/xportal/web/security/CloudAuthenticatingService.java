/*
 * Contract for the service that turns a login into a Shiro AuthenticationInfo from a realm name,
 * alias, account, principal, optional pac4j profile, password and app key. Setters wire in the
 * role services, a multitenant role-prefix source and an app-key restriction. The service also
 * builds the tenant role list for a user and firm.
 */
package com.inet.xportal.web.security;

import java.util.List;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.pac4j.core.profile.CommonProfile;

public interface CloudAuthenticatingService {

	public void setRoleService(CloudRoleService roleService);

	public CloudRoleService getRoleService();

	public void setExRoleService(CloudRoleService roleService);

	public void setRoleMultitenant(CloudMultitenant multitenant);
	
	public void  setAppRestriction(CloudAppRestriction restriction );
	
	public boolean restriction(String account, String appkey);
	
	public List<String> multitenantRoleBuilder(String userName, String firm, boolean limited);

	public AuthenticationInfo serviceAuthentication(String realm, String alias, String account,
			Object principal, CommonProfile profle, char[] pwd, 
			String appkey, boolean oauth, boolean logined)
			throws AuthenticationException;

}
