/*
 * Final step of the token grant path, run after the client and identity have been authorised. It
 * checks that the request matches the client and then asks the token service for a bearer token. A
 * mismatch yields an unauthorized-client error. An empty result from the token service yields an
 * invalid-request error. Otherwise the token's access value, remaining lifetime and scopes become
 * the response.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth.token.Tokens;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.util.ParamUtil;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueNewTokenAction implements AuthorizedIdentityAction {
  private static final Logger logger = LoggerFactory.getLogger(IssueNewTokenAction.class);

  private final Tokens tokens;

  @Override
  public Response execute(Request request, Client client, Identity identity, DateTime dateTime, String state,
      Set<String> scopes) {

    // This check runs before issueToken, so a request that does not match the client never reaches
    // the token service.
    if (!ParamUtil.matched(request, client)) {
      logger.warn("Client {} was not found.", client.id);
      return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", client.id));
    }
    Optional<BearerToken> token = tokens.issueToken(request, client, identity, dateTime, state, scopes);
    if (!token.isPresent()) {
      logger.warn("Token cannot be issued to client {}", client.id);
      return OAuthError.invalidRequest(String.format("Token cannot be issued to client '%s'", client.id));
    } else {
      BearerToken bearerToken = token.get();
      logger.debug("Token was issued {}", bearerToken);
      // The lifetime is measured against the same dateTime that was passed to issueToken, so the
      // reported seconds refer to the moment of issue.
      return new BearerTokenResponse(bearerToken.getAccessToken(), bearerToken.ttlSeconds(dateTime),
          bearerToken.getScopes());
    }
  }

  public IssueNewTokenAction(Tokens tokens) {
    this.tokens = tokens;
  }

}
