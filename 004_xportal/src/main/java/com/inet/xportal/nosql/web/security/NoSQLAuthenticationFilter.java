/*
 * Creates a login token only when the configured user profile handler accepts the request's
 * username and password. A rejected pair throws IllegalStateException, so the parent's
 * password-less token is never created for it.
 */
package com.inet.xportal.nosql.web.security;

import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.authc.NonePasswordAuthenticationFilter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authc.AuthenticationToken;

public class NoSQLAuthenticationFilter extends NonePasswordAuthenticationFilter {

  @Override
  protected AuthenticationToken createToken(ServletRequest request, ServletResponse response) {
    if (ConfigureLoader.INSTANCE.ini().getHdlUserProfile().matchedByUsername(getUsername(request), getPassword(request))) {
      return super.createToken(request, response);
    }

    throw new IllegalStateException("A valid non-null AuthenticationToken");
  }

}
