/*
 * Shiro username/password login token that also carries an application key, fixed at construction
 * and read back through getAppkey.
 */
package com.inet.xportal.web.security.token;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Username/password token carrying an application key.
 * 
 */
public class CloudUserPasswordToken extends UsernamePasswordToken {
  
  private static final long serialVersionUID = 6091929105617828526L;
  
  /**
   * This is final and set once in the constructor; it holds whatever the caller passed, including
   * null.
   */
  private final String appkey;
  
  public CloudUserPasswordToken(String username, String password, String appkey) {
    // The short form means no remember-me and no host.
    this(username, password, false, null, appkey);
  }
  
  public CloudUserPasswordToken(String username,
      String password,
      boolean rememberMe,
      String host,
      String appkey) {
    super(username, password, rememberMe, host);
    this.appkey = appkey;
  }
  
  public String getAppkey() {
    return appkey;
  }
  
}
