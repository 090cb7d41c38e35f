/*
 * Handles OAuth client lookup, authorization-code verification, code issuing and quota checks. The
 * final public methods apply fixed checks: an organization application with a prefix URI, the
 * remote access host, a request match, an agent match, the code lifetime and a positive quota.
 * They delegate the actual lookups to protected hooks: findClient, findAuthorize,
 * authorize(request, code) and overQuota(token, name). In this class those hooks return absent or
 * false.
 */
package com.inet.xportal.web.security.oauth2.impl;

import com.google.common.base.Optional;
import com.inet.xportal.web.cache.factory.OverrideBase;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.authorization.AuthorizationRequest;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.client.ClientRepository;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.util.ParamUtil;
import com.inet.xportal.web.util.StringUUID;

import org.apache.shiro.util.StringUtils;

public class OAuthClientRepository extends OverrideBase implements ClientRepository {

    public OAuthClientRepository() {
        super( OAUTH_CLIENT_SEARCH );
    }

    public static final String OAUTH_CLIENT_SEARCH = "oauth-client-search";

    /**
     * Quota name that overQuota(request, token) hands to the protected overQuota hook.
     */
    public static final String OAUTH_QUOTA_REQUEST = "OAUTH-REQUEST";

    @Override
    public final Optional<Client> search( Request request, String clientId ) {

        // The application is found from the request's organization with the client id as key. A
        // missing application, or one with an empty prefix URI, rejects the client before
        // findClient is called.
        String organId = ParamUtil.getOrganId( request );
        ApplicationDTO appDTO = ConfigureLoader.INSTANCE.serviceContext().appByOrganId(organId, clientId,"");
        if( appDTO == null || !StringUtils.hasLength(appDTO.getPrefixUri()) ) {
            return Optional.absent();
        }

        Optional<Client> result = findClient( organId, clientId );

        // a client is only usable from its allowed access hosts
        if( result.isPresent() ) {
            if( !result.get().enabledAccessHost( ParamUtil.getRemoteAddress( request ) ) ) {
                return Optional.absent();
            }
        }

        return result;
    }

    protected Optional<Client> findClient( String organId, String clientId ) {
        return Optional.absent();
    }

    @Override
    public final Optional<Authorization> verify( Request request, Client client, String authCode,
            DateTime expiresAt ) {

        // The request must match the client before any code lookup. The stored authorization's
        // agent must then equal the request's agent, so a code presented by a different agent
        // gives absent.
        if( ParamUtil.matched( request, client ) ) {
            Optional<Authorization> authOpt = findAuthorize( client.getOrganId(), client, authCode );

            if( authOpt.isPresent() && authOpt.get().getAgent().equals( ParamUtil.getAgent( request ) ) ) {

                DateTime authExpiresAt = new DateTime( authOpt.get().getInstant() );
                // oauthTokenExpired is in minutes, so multiplying by 60 gives seconds; for
                // example, 30 becomes 1800.
                authExpiresAt.plusSeconds( ConfigureLoader.INSTANCE.oauthTokenExpired() * 60L );
                // The authorization is returned only when expiresAt.after(...) holds against this
                // value; every other path returns absent.
                if( expiresAt.after( authExpiresAt ) ) {
                    return authOpt;
                }
            }
        }

        return Optional.absent();
    }

    protected Optional<Authorization> findAuthorize(  String organId, Client client, String authCode ) {
        return Optional.absent();
    }

    @Override
    public final Optional<Authorization> authorize( AuthorizationRequest authRequest ) {
        // Each call draws a fresh code from StringUUID.uniqueToken and passes it to the protected
        // overload.
        return authorize( authRequest, StringUUID.uniqueToken() );
    }

    protected Optional<Authorization> authorize( AuthorizationRequest authRequest, String authCode ) {
        return Optional.absent();
    }

    @Override
    public final boolean overQuota( Request request, BearerToken token ) {

        // A quotation of zero or below means the token has no quota. Such a token is never over
        // quota, and the hook is not consulted.
        if( token.getQuotation() <= 0 ) {
            return false;
        }

        return overQuota( token, OAUTH_QUOTA_REQUEST );
    }

    protected boolean overQuota( BearerToken token, String quotaName ) {
        return false;
    }
}
