/*
 * Contract for OAuth client handling. It finds a client by id, turns an AuthorizationRequest into
 * an Authorization, looks up an identity's Authorization for a client at a timestamp, and decides
 * whether a bearer token's use is over quota. Lookups return Guava Optionals.
 */
package com.inet.xportal.web.security.oauth.client;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.authorization.AuthorizationRequest;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.servlet.Request;

public interface ClientRepository {

    Optional<Client> search(Request request, String clientId);

    Optional<Authorization> authorize(AuthorizationRequest request);

    Optional<Authorization> verify(Request request, Client client, String identityId, DateTime timestamp);

    boolean overQuota(Request request, BearerToken bearerToken);
}
