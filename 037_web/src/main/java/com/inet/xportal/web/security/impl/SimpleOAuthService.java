package com.inet.xportal.web.security.impl;

import com.inet.xportal.web.security.OAuthService;

import javax.servlet.http.HttpServletRequest;

/**
 * Provide a simple OAuth service.
 * It grants no access token.
 */
public class SimpleOAuthService implements OAuthService {
  
  /**
   * Always returns null. The request, client ID and secret are ignored, so no token is ever
   * granted.
   */
  @Override
  public String verification(HttpServletRequest request, String clientId, String clientSecret) {
    String accessToken = null;
    
    return accessToken;
  }
}
