package com.inet.xportal.module.web.oauth;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.inet.xportal.module.web.bo.OAuthAuthorizationRequestBO;
import com.inet.xportal.module.web.bo.OAuthClientBO;
import com.inet.xportal.module.web.model.OAuthAuthorizationRequest;
import com.inet.xportal.module.web.model.OAuthClient;
import com.inet.xportal.nosql.web.bo.SystemLogBO;
import com.inet.xportal.web.annotation.XPortalOverride;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.authorization.AuthorizationRequest;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth2.impl.OAuthClientRepository;

/**
 * The customizable {@code Client} repository service includes computing
 * finding client, checking quota and updating granted {@code
 * Authorization}.<br>
 * This is a specific version for Cloud API.
 */
@XPortalOverride(region = "oauth-client-search")
public class OAuthCloudClientRepository extends OAuthClientRepository {

    /**
     * Searches for a client information based on the client ID.<br>
     * This implementation load client information of {@code x-portal}
     *
     * @param organID
     *            unique of firm that the client is belongs to.
     * @param clientID
     *            id of OAuth2 client.
     *
     * @return the client information for given id or absent for invalid
     *         id.
     */
    protected final Optional<Client> findClient(final String organID, final String clientID) {
        // reading multi-tenancy authorized client.
        final OAuthClient auth = WebContext.INSTANCE.cache().getBean(OAuthClientBO.class).loadByApp(organID, clientID);

        // A client that is not registered for this organization yields absent, so callers never
        // receive null from this lookup.
        if (auth == null) {
            return Optional.absent();
        }
        else {
            // Access hosts and redirect URLs go into sorted sets, so duplicate entries collapse
            // and iteration follows natural string order.
            return Optional.of(new Client(clientID, organID, auth.getAgent(), auth.getSecret(), auth.getQuotation(),
                    Sets.newTreeSet(auth.getAccessHosts()), Sets.newTreeSet(auth.getRedirectURLs())));
        }
    }

    /**
     * Checks the quantity of resource requests against the quotation of
     * the bearer token.
     *
     * @param bearerToken
     *            bearer load with client and organization relationship
     * @param resName
     *            restful resoure name identify the business inside
     *            application.
     * @return true if the quantity of request is over allowed quotation
     *         defined in {@code bearerToken}.
     */
    protected final boolean overQuota(final BearerToken bearerToken, final String resName) {
        // The count covers the organization, client and resource name carried by the token; both
        // bounds are passed as -1L.
        final long sum = WebContext.INSTANCE.cache().getBean(SystemLogBO.class).requestCount(bearerToken.getOrganId(),
                bearerToken.getClientId(), resName, -1L, -1L);
        // Reaching the quotation already counts as over quota: with a quotation of 100 and 100
        // counted requests this returns true.
        return bearerToken.getQuotation() <= sum;
    }

    /**
     * Put authorization.
     *
     * @param request
     *            authorization request.
     * @param identityId
     *            user authenticated on Cloud system.
     * @return the saved authorization.
     */
    protected final Optional<Authorization> authorize(final AuthorizationRequest request, final String identityId) {

        // Saves the authorization request for the identity
        final Authorization entity = WebContext.INSTANCE.cache()
                .getBean(OAuthAuthorizationRequestBO.class).save(request, identityId);

        // Optional.of rejects null, so the business object must return the saved authorization.
        return Optional.of(entity);

    }

    /**
     * Returns associated authorization.
     *
     * @param organID
     *            unique of firm that the client is belongs to.
     * @param client
     *            IDentity of Oauth2 client
     * @param authorizationCode
     *            authorization code form client request
     * @return the {@code authorizationCode} associated with {@code
     *         client}.
     */
    protected final Optional<Authorization> findAuthorize(final String organID, final Client client, final String authorizationCode) {
        // Query authorization by code
        final OAuthAuthorizationRequest entity = WebContext.INSTANCE.cache()
                .getBean(OAuthAuthorizationRequestBO.class).loadByCode(organID, client.id, authorizationCode);
        // The organization ID comes from the argument and the client ID from the given client, not
        // from the stored entity.
        if (entity != null) {
            return Optional.of(new Authorization(organID, entity.getAgent(), client.id, entity.getCode(), entity.getScopes(),
                        entity.getIdentityId(), entity.getInstant()));
        }
        else {
            // An unknown code for this organization and client yields absent rather than null.
            return Optional.absent();
        }
    }

}
