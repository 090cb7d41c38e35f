/*
 * CasToken for logins through pac4j that keeps the user profiles and the client name and reports
 * one merged profile as its principal.
 */
package com.inet.xportal.web.security.token;

import java.util.List;
import java.util.Optional;

import org.apache.shiro.util.StringUtils;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.ProfileHelper;

/**
 * Token of pac4j service
 * 
 */
public class Pac4jToken extends CasToken {
  
  private static final long serialVersionUID = -3551794183746656387L;
  
  private final List<CommonProfile> profiles;
  private final String client;
  
  public Pac4jToken(String ticket,
      String credentials,
      String client,
      String host,
      List<CommonProfile> profiles,
      boolean remember) {
    // Without credentials, the profiles' hash code as decimal text is used instead; for example,
    // an empty list gives "1". In that case profiles must be non-null, or hashCode throws a
    // NullPointerException.
    super(ticket, StringUtils.hasLength(credentials) ? credentials : ("" + profiles.hashCode()), host, remember);
    this.profiles = profiles;
    this.client = client;
  }
  
  /*
   * (Non-Javadoc)
   * @see org.apache.shiro.authc.AuthenticationToken#getPrincipal()
   */
  @Override
  public Object getPrincipal() {
    // The principal is an Optional of the merged profile, not a bare profile or a name, so callers
    // must unwrap it.
    return getProfile();
  }
  
  public List<CommonProfile> getProfiles() {
    return profiles;
  }
  
  public Optional<CommonProfile> getProfile() {
    // ProfileHelper merges all profiles in the list into one, and this is recomputed on every
    // call.
    return ProfileHelper.flatIntoOneProfile(getProfiles());
  }
  
  public String getClient() {
    return client;
  }
}
