/*
 * Revokes a token for a client. The only client id accepted is the one equal to the application
 * name in the web context; any other id gets an unauthorized-client error. The token parameter is
 * passed to the token service. An empty response is returned when the service reports a result,
 * and an unauthorized-client error otherwise.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.security.oauth.ClientCredentials;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.token.Tokens;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.security.servlet.ResponseEmpty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevokeTokenController implements ClientRequest {
  private static final Logger logger = LoggerFactory.getLogger(RevokeTokenController.class);

  private final Tokens tokens;

  @Override
  public Response handleAsOf(Request request, ClientCredentials credentials, DateTime asOf) {

    // equals is called on the application name, so the client id must match it exactly, including
    // case.
    if (!WebContext.INSTANCE.cache().getApplication().equals(credentials.getClientId())) {
      logger.warn("Client {} was not matched.", credentials.getClientId());
      return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", credentials.getClientId()));
    }
    String accessToken = request.param("token");
    Optional<?> result = tokens.revokeToken(request, request.param("token"));

    logger.debug("Token {} is requested for removing. {}", accessToken, result);

    // Only presence is checked; the content of the revokeToken result is not used.
    if (result.isPresent()) {
      return new ResponseEmpty();
    }
    return OAuthError.unauthorizedClient(
        "A client with id:" + credentials.getClientId() + " was either not found or is not authorized.");
  }

  public RevokeTokenController(Tokens tokens) {
    this.tokens = tokens;
  }
}
