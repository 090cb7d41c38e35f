package com.inet.xportal.module.web.oauth;

import com.inet.xportal.module.web.bo.OAuthAuthorizationRequestBO;
import com.inet.xportal.module.web.model.OAuthAuthorizationRequest;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.GrantType;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth2.impl.OAuthTokenService;

import org.apache.shiro.util.StringUtils;

/**
 * The {@code OAuthTokenService} is responsible for computing the
 * {@code BearerToken} from with an OAuth2 client and particular user.<br>
 * This is specific version for authentication on CLOUD API.
 */
@XPortalOverride(region = "oauth-token-service")
public class OAuthCloudTokenService extends OAuthTokenService {

    /**
     * Searches the bearer token based on {@code accessToken}.
     *
     * @param firmID
     *            IDentity of firm joining cloud.
     * @param accessToken
     *            access token of Oauth2 protocol
     * @return the bearer token computed with given {@code accessToken}
     */
    protected final BearerToken findByToken(final String firmID, final String accessToken) {
        // The lookup is scoped to the firm, so the same access token under another firm is not
        // found.
        final OAuthAuthorizationRequest request = WebContext.INSTANCE.cache()
                .getBean(OAuthAuthorizationRequestBO.class).loadByAccessToken(firmID, accessToken);
        if (request != null) {
            // The grant type is always JWT here, whatever grant produced the stored request.
            return new BearerToken(request.getAccessToken(), request.getCode(), request.getAgent(), request.getOrganId(),
                    GrantType.JWT, request.getIdentityId(), request.getAppname(), request.getQuotation(),
                    new DateTime(Long.valueOf(request.getInstant())), request.getAccessHosts(), request.getScopes());
        }

        // Returns null, not an empty value, when no token matches; callers must check for it.
        return null;

    }

    /**
     * Removes the previous access token if given, otherwise saves the new
     * token.
     *
     * @param previousToken
     *            previous access token try to removes.
     * @param bearer
     *            the new token issued for computed client, bearerToken and
     *            authorized user.
     */
    protected final void removeOrAddToken(final String previousToken, final BearerToken bearer) {
        // Removal takes precedence. With a non-empty previous token the new bearer is not saved in
        // this call, and the bearer must be non-null because its organization and client IDs are
        // read.
        if(StringUtils.hasLength(previousToken)) {
            WebContext.INSTANCE.cache().getBean(OAuthAuthorizationRequestBO.class).removeAccessToken(bearer.getOrganId(), bearer.getClientId(), previousToken);
        } else if(bearer != null){
            // Saving happens only when no previous token is given.
            WebContext.INSTANCE.cache().getBean(OAuthAuthorizationRequestBO.class).saveOrUpdate(bearer);
        }
    }
}
