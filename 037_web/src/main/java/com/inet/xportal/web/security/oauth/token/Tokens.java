/*
 * Contract for the token store. It finds a bearer token usable at a timestamp, refreshes one by
 * code, issues one for a client and identity with a scope string and allowed hosts, and revokes by
 * access token. Results are Guava Optionals.
 */
package com.inet.xportal.web.security.oauth.token;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.servlet.Request;

import java.util.Set;

public interface Tokens {

    Optional<BearerToken> findTokenAvailableAt(Request request, String accessToken, DateTime timestamp);

    Optional<BearerToken> refreshToken(Request request, Client client, String code, DateTime timestamp);

    Optional<BearerToken> issueToken(Request request, Client client, Identity identity, DateTime timestamp,
                                     String scope, Set<String> accessHosts);

    Optional<String> revokeToken(Request request, String accessToken);
}
