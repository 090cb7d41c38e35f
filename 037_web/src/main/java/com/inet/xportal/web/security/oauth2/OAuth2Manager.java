/*
 * Enum singleton holding process-wide OAuth2 state: the endpoint tree with its config and key
 * store, a local cache of bearer tokens and a local cache of API definitions. All three are
 * created eagerly with the INSTANCE constant. The key store builds an HMAC key from the configured
 * encryption key. Two path patterns decide whether a request belongs to OAuth2 handling. The API
 * cache falls back to the OAuthApiDefinition service for entries it does not hold.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.cache.LocalCacheManager;
import com.inet.xportal.web.cache.factory.OverrideFactory;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.oauth.IdentityKeyPair;
import com.inet.xportal.web.security.oauth.KeyStore;
import com.inet.xportal.web.security.oauth.OAuthApiDTO;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth2.impl.OAuthApiDefinition;
import com.inet.xportal.web.util.PathTemplateUtil;
import com.inet.xportal.web.util.StringUUID;

import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.shiro.util.CollectionUtils;

public enum OAuth2Manager {
  INSTANCE;

  public static final String OAUTH_PREFIX = "/oauth2/v2/";
  /**
   * Accepts one alphanumeric first segment before /oauth2/v2/, without regard to case, and DOTALL
   * lets the trailing .* cover line breaks too. For example /App1/OAUTH2/v2/token matches, but
   * /a/b/oauth2/v2/token does not, because a slash cannot appear in the first segment.
   */
  private static final Pattern regexPattern = Pattern.compile("/[0-9A-Za-z]+/oauth2/v2/.*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Same shape with one fixed first segment; requestMatched tests against this one.
   */
  private static final Pattern pathPattern = Pattern.compile("/smartcloud/oauth2/v2/.*",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private final OAuth2CacheManager instance = new OAuth2CacheManager();
  private final OAuth2TokenCache tokenInst = new OAuth2TokenCache();
  private final Oauth2ApiCache apiInst = new Oauth2ApiCache();

  public OAuth2CacheManager oauth2() {
    return instance;
  }

  public OAuth2TokenCache token() {
    System.out.println(tokenInst);
    return tokenInst;
  }

  public Oauth2ApiCache oauthApi() {
    return apiInst;
  }

  public boolean requestMatched(String path) {
    return pathPattern.matcher(path).matches();
  }

  public boolean oauthRequestMatched(String path) {
    return regexPattern.matcher(path).matches();
  }

  public OAuth2ApiSupport api() {
    return oauth2().oauth2;
  }

  public OAuth2Config config() {
    return oauth2().config;
  }

  /**
   * Only the first entry is used; when getKeys succeeds, the key store built here returns exactly
   * one pair, whose id is StringUUID.uniqueToken of the same secret.
   */
  public IdentityKeyPair getKey() {
    return config().keyStore().getKeys().get(0);
  }

  public String pattern(String template) {
    return PathTemplateUtil.pattern(template);
  }

  public class OAuth2CacheManager {
    private final OAuth2Config config;
    private final OAuth2ApiSupport oauth2;

    private OAuth2CacheManager() {
      this.config = OAuth2Config.newConfig().keyStore(new KeyStore() {

        // Read once when the anonymous key store is created; getKeys then builds a new key pair
        // from it on each call.
        final String secret = ConfigureLoader.INSTANCE.ini().getEncryptionKey(32);

        @Override
        public List<IdentityKeyPair> getKeys() {
          try {
            return Arrays.asList(new IdentityKeyPair(StringUUID.uniqueToken(secret),
                Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8))));
          } catch (Throwable t) {
            System.out.println(t);
          }
          return null;
        }
      }).build();
      // Created after config, because the factory takes its client, identity, resource owner and
      // token services from that config.
      this.oauth2 = new OAuth2ApiSupportFactory().create(config);
    }
  }

  public class OAuth2TokenCache extends LocalCacheManager<BearerToken> {
    private OAuth2TokenCache() {
      super("oauth2-tokens", ConfigureLoader.INSTANCE.oauthTokenExpired());
    }
  }

  public class Oauth2ApiCache extends LocalCacheManager<OAuthApiDTO> {
    private Oauth2ApiCache() {
      super("oauth2-api");
    }

    /**
     * Cached entries are keyed by method alone. On a miss the definition service resolves the path
     * and method, and that result is not added to this cache.
     */
    public OAuthApiDTO getItem(String path, String method) {
      if (contains(method)) {
        return super.getItem(method);
      } else {
        return OverrideFactory.INSTANCE
            .service(OAuthApiDefinition.class, "oauth-open-api-definition")
            .urlTemplate(path, method);
      }
    }

    /**
     * Merges cached keys with templates from the definition service in a TreeSet, so the result is
     * sorted and duplicates collapse; for example cached {GET} plus templates [/a, GET] gives [/a,
     * GET].
     */
    public Set<String> keys(String path) {
      Set<String> keys = new TreeSet<String>();
      if (cacheSize() > 0) {
        keys.addAll(getKeys());
      }

      List<String> list = OverrideFactory.INSTANCE
          .service(OAuthApiDefinition.class, "oauth-open-api-definition")
          .urlTemplates(path);
      // A null or empty template list leaves only the cached keys.
      if (!CollectionUtils.isEmpty(list)) {
        for (String k : list) {
          keys.add(k);
        }
      }
      return keys;
    }
  }

}
