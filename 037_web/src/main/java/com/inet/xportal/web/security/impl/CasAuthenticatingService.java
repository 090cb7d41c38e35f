/*
 * Authenticates a user from an already-verified pac4j profile without checking a password. It
 * merges the inherited role attributes with the login details, including the client name and the
 * raw principal, which is kept as the "token" attribute.
 */
package com.inet.xportal.web.security.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;

public class CasAuthenticatingService extends SimpleAuthenticatingService {
  
  @Override
  public AuthenticationInfo serviceAuthentication(String realmName, final String cidName, final String userName,
      final Object principal, final CommonProfile profile, final char[] password, final String jwt, boolean dialog,
      boolean limited) throws AuthenticationException {
    // With neither a principal nor a password, no roles are looked up, and the result carries an
    // empty attribute map and null credentials.
    if (principal == null && password == null) {
      return this.buildAuthenticationInfo(realmName, userName, null, new HashMap<>(), dialog, limited);
    }
    
    final Map<String, Object> attributes = this.getAttributes(cidName, userName, limited);
    // is partner ?
    attributes.put("external", limited ? "Y" : "N");
    if (StringUtils.hasLength(jwt)) {
        // JsonWebToken 
        attributes.put("restriction", jwt);
    }
    if (profile != null) {
      if (StringUtils.hasLength(profile.getDisplayName())) {
        attributes.put("alias", profile.getDisplayName());
      }
      if (profile.getPictureUrl()!=null) {
        attributes.put("avataUrl", profile.getPictureUrl().toString());
      }
    
      // Unlike the base service, this stores the pac4j client name and does not add a "metadata"
      // attribute.
      attributes.put("client", profile.getClientName());
    }
    // The principal is stored as an attribute and is also passed on as the credentials.
    attributes.put("token", principal);
    return this.buildAuthenticationInfo(realmName, userName, principal, attributes, dialog, limited);
  }
}
