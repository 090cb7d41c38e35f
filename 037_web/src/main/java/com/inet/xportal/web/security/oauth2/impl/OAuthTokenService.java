/*
 * Issues, finds, refreshes and revokes OAuth bearer tokens. Tokens are cached in OAuth2Manager's
 * token cache. A cache miss falls back to the protected findByToken hook, and the removeOrAddToken
 * hook is told about issued, expired and revoked tokens; in this class both hooks do nothing.
 * Every operation requires the request to match the token or client through ParamUtil.matched.
 * Refresh reuses findTokenAvailableAt, reloads the identity through the configured identity
 * search, and issues a new JWT through issueToken.
 */
package com.inet.xportal.web.security.oauth2.impl;

import com.google.common.base.Optional;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.GrantType;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.IdentityRequest;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth.token.IdTokenFactory;
import com.inet.xportal.web.security.oauth.token.JwtIdTokenFactory;
import com.inet.xportal.web.security.oauth.token.Tokens;
import com.inet.xportal.web.security.oauth2.OAuth2Manager;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.util.ParamUtil;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OAuthTokenService extends OverrideBase implements Tokens {

    private static final Logger logger = LoggerFactory.getLogger( OAuthTokenService.class );

    public OAuthTokenService() {
        super( OAUTH_TOKEN_SERVICE );
    }

    /**
     * A single JWT factory per service instance creates every access token string this service
     * issues.
     */
    private final IdTokenFactory factory = new JwtIdTokenFactory();

    public static final String OAUTH_TOKEN_SERVICE = "oauth-token-service";

    @Override
    public final Optional<BearerToken> findTokenAvailableAt(
            Request request, String accessToken, DateTime expiresAt ) {

        BearerToken token = OAuth2Manager.INSTANCE.token().getItem(accessToken);

        // fall back to the persistent store when the cached token is missing or expired
        if(token == null || token.expiresAt(expiresAt)) {
            // An expired cache entry is evicted before the fallback lookup, so it cannot be served
            // again.
            if(token != null)
                OAuth2Manager.INSTANCE.token().removeItem(accessToken);
            token = findByToken( ParamUtil.getOrganId( request ), accessToken);
        }

        // The fallback result can itself be expired. In that case it is passed to removeOrAddToken
        // with its own access token and absent is returned. A live token is written back to the
        // cache under the requested access token.
        if( token != null && matched( request, token ) ) {

            if( token.expiresAt( expiresAt ) ) {
                removeOrAddToken(token.getAccessToken(), token);
                return Optional.<BearerToken>absent();
            }else{
                OAuth2Manager.INSTANCE.token().setItem(accessToken, token);
            }

            return Optional.<BearerToken>of( token );
        }

        return Optional.absent();
    }

    @Override
    public final Optional<BearerToken> refreshToken(
            Request request, Client client, String accessToken, DateTime expiresAt ) {

        // Refresh works only with a token that is still live at expiresAt; an unknown or expired
        // access token gives absent.
        Optional<BearerToken> tokenOpt = findTokenAvailableAt( request, accessToken, expiresAt );

        if( tokenOpt.isPresent() && matched( request, tokenOpt.get() ) ) {
              BearerToken token = tokenOpt.get();

              // The identity is searched again from the token's identity id, organization, grant
              // type, client id and scopes. The new token then carries over the old token's code
              // and scopes.
              Optional<Identity> identityOpt = OAuth2Manager.INSTANCE.config().identity().search(
                                      new IdentityRequest(token.getIdentityId(), token.getOrganId(),
                                              token.getGrantType(),
                                      token.getClientId(), token.getScopes()));

              if(identityOpt.isPresent())
                  return issueToken(request, client, identityOpt.get(), expiresAt,
                          token.getCode(), token.getScopes());
        }

        return Optional.absent();
    }

    protected final boolean matched( Request request, BearerToken token ) {
        return ParamUtil.matched(request, token);
    }

    @Override
    public final Optional<BearerToken> issueToken( Request request,
            Client client, Identity identity, DateTime expiresAt, String code, Set<String> scopes ) {

        // A client that does not match the request is refused with a warning, and no token is
        // created.
        if( !ParamUtil.matched( request, client ) ) {
            logger.warn("Agent request was not matched" );
            return Optional.absent();
        }

        // The configured lifetime is in minutes and is converted to milliseconds; for example, 30
        // gives 1,800,000. The same value goes to the JWT factory and is added to
        // expiresAt.timestamp() for the token's expiry.
        long expire = ConfigureLoader.INSTANCE.oauthTokenExpired()*60000L;

        Optional<String> accessOpt = factory.create( client.id, identity, expire, expiresAt );

        if( accessOpt.isPresent() ) {
            // Every issued token records GrantType.JWT. The agent and organization come from the
            // request, and the quotation and access hosts come from the client.
            BearerToken token = new BearerToken(accessOpt.get()
                                , code
                                , ParamUtil.getAgent( request )
                                , ParamUtil.getOrganId( request )
                                , GrantType.JWT
                                , identity.getId()
                                , client.id
                                , client.getQuotation()
                                , new DateTime( expiresAt.timestamp()+expire  )
                                , client.getAccessHosts() , scopes);

            // removeOrAddToken receives an empty old key here, while the expiry and revocation
            // paths pass the token's own access token. The new token is then cached under its
            // access token.
            removeOrAddToken("", token);
            OAuth2Manager.INSTANCE.token().setItem(token.getAccessToken(), token);
            return Optional.of( token );
        }

        return Optional.absent();
    }

    @Override
    public Optional<String> revokeToken( Request request, String accessToken ) {

        // Revocation checks the cache first and then findByToken. Only a request that matches the
        // token can revoke it, and the revoked access token is returned.
        BearerToken token = OAuth2Manager.INSTANCE.token().getItem(accessToken);
        if(token == null)
            token = findByToken( ParamUtil.getOrganId( request ), accessToken);

        if(token != null && matched(request, token)) {
            OAuth2Manager.INSTANCE.token().removeItem(accessToken);
            removeOrAddToken(token.getAccessToken(), token);
            return Optional.of(token.getAccessToken());
        }
        return Optional.absent();
    }

    /**
     * Hook called on issue, expiry and revocation; it does nothing in this class.
     */
    protected void removeOrAddToken( String accessTokenOld, BearerToken token ) {
    }

    /**
     * Hook used on a cache miss or expired cache entry. It returns null here, so this class finds
     * only cached tokens.
     */
    protected BearerToken findByToken( String organId, String accessToken) {
        return null;
    }
}
