/*
 * Exchanges an authorization code for a response. The "code" parameter is verified for the client
 * at the given time through the repository, and a verified authorization is passed on to the
 * configured AuthorizedClientAction. When verification finds nothing, the caller gets an
 * invalid-grant error and the follow-up action is not invoked.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.client.ClientRepository;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthCodeAuthorization implements ClientAction {
    private static final Logger logger = LoggerFactory.getLogger(AuthCodeAuthorization.class);

    private final ClientRepository clientRepository;
    /**
     * This is the next step, which receives the verified authorization.
     */
    private final AuthorizedClientAction clientAction;

    public AuthCodeAuthorization(ClientRepository clientRepository, AuthorizedClientAction clientAction) {
        this.clientRepository = clientRepository;
        this.clientAction = clientAction;
    }

    @Override
    public Response execute(Request request, Client client, DateTime dateTime) {
        Optional<Authorization> optional = clientRepository.verify(request, client, request.param("code"), dateTime);

        logger.debug("Authorization code was verified {} ", optional.isPresent());
        return (optional.isPresent()) ?
                clientAction.execute(optional.get(), request, client, dateTime) : OAuthError.invalidGrant("Authorization was not found.");
    }
}
