/*
 * Handles the refresh_token grant for a client that has already authenticated. It first checks
 * that the request matches the client. It then passes the refresh_token parameter to the token
 * service. An empty result becomes an invalid-grant error; otherwise a bearer response is built
 * from the returned token's access value, remaining lifetime and scopes.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.token.BearerToken;
import com.inet.xportal.web.security.oauth.token.Tokens;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.util.ParamUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshTokenAction implements ClientAction {

  private static final Logger logger = LoggerFactory.getLogger(RefreshTokenAction.class);

  private final Tokens tokens;

  @Override
  public Response execute(Request request, Client client, DateTime dateTime) {
    // A client mismatch is reported as unauthorized before the token service is consulted.
    if (!ParamUtil.matched(request, client)) {
      logger.warn("Client {} was not found.", client.id);
      return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", client.id));
    }
    // The value goes to refreshToken as read, and the same value appears in the log lines on both
    // outcomes.
    String refreshToken = request.param("refresh_token");
    Optional<BearerToken> identity = tokens.refreshToken(request, client, refreshToken, dateTime);
    logger.debug("Refresh token {} was found {}", refreshToken, identity);
    // An empty result is reported as invalidGrant rather than unauthorized, because the client has
    // already passed the match above.
    if (!identity.isPresent()) {
      logger.warn("Refresh_token {} provided was not found any identity.", refreshToken);
      return OAuthError.invalidGrant("Identity was not found");
    } else {
      BearerToken bearerToken = identity.get();

      logger.debug("Refresh token found {}", bearerToken);

      return new BearerTokenResponse(bearerToken.getAccessToken(), bearerToken.ttlSeconds(dateTime),
          bearerToken.getScopes());
    }
  }

  public RefreshTokenAction(Tokens tokens) {
    this.tokens = tokens;
  }

}
