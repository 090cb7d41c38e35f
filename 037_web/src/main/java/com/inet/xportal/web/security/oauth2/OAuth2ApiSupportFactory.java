/*
 * Builds the OAuth2 endpoint tree from one configuration and exposes it through OAuth2ApiSupport.
 * Requests are routed by regular expressions on their path. Authorize goes to identity resolution
 * and then client authorisation. Token splits on grant_type into a jwt-bearer chain and a
 * refresh_token chain. Revoke needs a token parameter, and api paths need an access_token
 * parameter. Each leaf handler is wrapped in DirectRequestController, and the token and revoke
 * handlers are also wrapped in ClientAuthCredentialsRequest.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.SecuredRequestWraper;
import com.inet.xportal.web.security.servlet.RequestMatchingParam;
import com.inet.xportal.web.security.servlet.RequireParam;
import com.inet.xportal.web.security.servlet.RouteRegex;
import com.inet.xportal.web.security.servlet.ServletApiSupport;
import com.inet.xportal.web.security.servlet.SignRoute;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;

public final class OAuth2ApiSupportFactory {

  public OAuth2ApiSupport create(OAuth2Config config) {

    // The regexes begin with .*, so any prefix before /oauth2/v2 is accepted; for example
    // /portal/oauth2/v2/token matches the second route. Inside that route the grant_type value
    // picks the chain.
    SignRoute signRoute = new SignRoute(
        new RouteRegex(".*/oauth2/v2/authorize",
            new DirectRequestController(new IdentityController(config.resourceOwner(),
                new ClientAuthorizationAction(config.client())))),
        new RouteRegex(".*/oauth2/v2/token",
            new SignRoute(
                new RequestMatchingParam("grant_type", "jwt-bearer",
                    new DirectRequestController(new ClientAuthCredentialsRequest(
                        new ClientController(config.client(),
                            new AuthCodeAuthorization(config.client(), new IdentityAuthorizationAction(
                                config.identity(),
                                new IssueNewTokenAction(config.tokens()))))))),
                new RequestMatchingParam("grant_type", "refresh_token",
                    new DirectRequestController(
                        new ClientAuthCredentialsRequest(new ClientController(config.client(),
                            new RefreshTokenAction(config.tokens()))))))),
        new RouteRegex(".*/oauth2/v2/revoke", new RequireParam("token",
            new DirectRequestController(
                new ClientAuthCredentialsRequest(new RevokeTokenController(config.tokens()))))),

        new RouteRegex(".*/oauth2/v2/api/.*", new RequireParam("access_token",
            new DirectRequestController(new ApiRequestController(config.client(), config.tokens())))));
    // The route tree is built once per create call and captured by the anonymous implementation,
    // so each service call reuses the same handler objects.
    final ServletApiSupport servletApiSupport = new ServletApiSupport(signRoute);
    return new OAuth2ApiSupport() {

      @Override
      public void service(SecuredRequestWraper request, HttpServletResponse response, FilterChain chain)
          throws IOException {
        servletApiSupport.serve(request, response, chain);
      }
    };
  }
}
