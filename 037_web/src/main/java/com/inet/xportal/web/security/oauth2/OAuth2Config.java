/*
 * Holds the key store for OAuth2 and supplies the services the endpoints need. The key store is
 * the only state it carries, and it is set through the builder. Identity search, the client
 * repository, the resource owner and the token service are looked up from OverrideFactory on every
 * call. Each lookup uses a fixed service name and a default implementation class.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.security.oauth.IdentityResourceOwner;
import com.inet.xportal.web.security.oauth.IdentitySearch;
import com.inet.xportal.web.security.oauth.KeyStore;
import com.inet.xportal.web.security.oauth.client.ClientRepository;
import com.inet.xportal.web.security.oauth.token.Tokens;
import com.inet.xportal.web.security.oauth2.impl.OAuthClientRepository;
import com.inet.xportal.web.security.oauth2.impl.OAuthIdentitySearch;
import com.inet.xportal.web.security.oauth2.impl.OAuthResourceOwner;
import com.inet.xportal.web.security.oauth2.impl.OAuthTokenService;

public final class OAuth2Config {

  private final KeyStore keyStore;

  /**
   * Entry point to the builder; a key store that is never set stays null in the built config.
   */
  public static Builder newConfig() {
    return new Builder();
  }

  private OAuth2Config(Builder builder) {
    this.keyStore = builder.keyStore;
  }

  /**
   * Each accessor goes back to OverrideFactory on every call, and nothing it returns is stored in
   * this object.
   */
  public IdentitySearch identity() {
    return OverrideFactory.INSTANCE.service(OAuthIdentitySearch.class, "oauth-identity-search");
  }

  public ClientRepository client() {
    return OverrideFactory.INSTANCE.service(OAuthClientRepository.class, "oauth-client-search");
  }

  public IdentityResourceOwner resourceOwner() {
    return OverrideFactory.INSTANCE.service(OAuthResourceOwner.class, "oauth-resourse-owner");
  }

  public Tokens tokens() {
    return OverrideFactory.INSTANCE.service(OAuthTokenService.class, "oauth-token-service");
  }

  public KeyStore keyStore() {
    return keyStore;
  }

  public static class Builder {
    private KeyStore keyStore;

    public Builder keyStore(KeyStore keyStore) {
      this.keyStore = keyStore;
      return this;
    }

    public OAuth2Config build() {
      return new OAuth2Config(this);
    }

  }

}
