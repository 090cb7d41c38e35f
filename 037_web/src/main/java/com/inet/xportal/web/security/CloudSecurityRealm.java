/*
 * Shiro realm that authenticates CloudUserPasswordToken logins and builds authorization info from
 * the comma-separated "roles" and "permissions" attributes attached to the principals.
 * Authentication checks the token type and requires a non-empty password before delegating to the
 * cloud authenticating service from CloudAASService.
 */
package com.inet.xportal.web.security;

import com.inet.xportal.web.cache.CloudAASService;
import com.inet.xportal.web.security.token.CloudUserPasswordToken;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudSecurityRealm extends AuthorizingRealm{

	private static Logger logger = LoggerFactory.getLogger(CloudSecurityRealm.class);
	
    /**
     * Declares CloudUserPasswordToken as the accepted token class, so Shiro's supports check
     * passes over other tokens.
     */
    public CloudSecurityRealm() {
        setAuthenticationTokenClass(CloudUserPasswordToken.class);
    }
    
    public CloudSecurityRealm(String name) {
        this();
        setName(name);
    }
	
	/**
	 * Splits each attribute on commas and adds every distinct entry; a missing or empty attribute
	 * leaves that part empty. Example: roles "a,b,a" yield the roles {a, b}.
	 */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		Map<?, ?> attrs = SecurityUtil.getAttributes(principals);
		
		SimpleAuthorizationInfo rst = new SimpleAuthorizationInfo();
		
		if (attrs.containsKey("roles")){
			String roles = (String)attrs.get("roles"); 
			logger.debug("Has roles {}", roles);
			
			if (org.apache.shiro.util.StringUtils.hasLength(roles)){
				addRoles(rst, CollectionUtils.asList(roles.split(",")));
			}	
			
		}
		
		if (attrs.containsKey("permissions")){
			String permissions = (String)attrs.get("permissions"); 
			logger.debug("Has permissions {}", permissions);
			
			if (org.apache.shiro.util.StringUtils.hasLength(permissions)){
				addPermissions(rst, CollectionUtils.asList(permissions.split(",")));
			}
		}
		
		return rst;
	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
		
		// Null and foreign token types are rejected as an unknown account.
		if (token ==null ||!(token instanceof CloudUserPasswordToken) ){
			throw new UnknownAccountException("The token was bad format.");
		} 
		
		char[] pwd = (char[])token.getCredentials();
		// An empty password is reported as expired credentials.
		if (pwd ==null ||pwd.length == 0){
			throw new ExpiredCredentialsException("The credential is empty invalidated.");
		}
		
		String name = (String)token.getPrincipal();
		logger.debug("Username  {}", name);

		// Passes the realm name, alias "smartcloud", user name and password, with no profile and
		// oauth and logined both false; the service's result is returned unchanged.
		return CloudAASService.INSTANCE.getCloudAASService().serviceAuthentication(getName(), "smartcloud", name, token.getCredentials(), 
				null, pwd, ((CloudUserPasswordToken)token).getAppkey(), false, false);
	}
	
	/**
	 * A new SimpleAuthorizationInfo has null role and permission sets, hence the null checks
	 * before contains.
	 */
	private void addRoles(SimpleAuthorizationInfo rst, List<String>roles){
		for (String key:roles){
			if (rst.getRoles() != null && rst.getRoles().contains(key)){
				
				continue;
			}
			
			rst.addRole(key);
		}
	}
	
	private void addPermissions(SimpleAuthorizationInfo rst, List<String>roles){
		for (String key:roles){
			if (rst.getStringPermissions() != null && rst.getStringPermissions().contains(key)){
				
				continue;
			}
			
			rst.addStringPermission(key);
		}
	}

}
