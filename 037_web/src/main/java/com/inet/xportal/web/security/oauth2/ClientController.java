/*
 * Authenticates an OAuth2 client before its action runs. handleAsOf looks the credentials' client
 * id up in the repository and requires the found client to accept those credentials. Only then
 * does it pass the request, the client and the time to the client action. An unknown id and a
 * non-matching secret give the same 401 unauthorized_client answer.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.ClientCredentials;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.client.ClientRepository;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

/**
 * Resolves the client of the credentials and checks its secret before the client action runs.
 */
public class ClientController implements ClientRequest {

    /**
     * Looked up anew on each request, so a client removed from the repository is refused on its
     * next call.
     */
    private final ClientRepository clientRepository;
    private final ClientAction clientAction;

    public ClientController(ClientRepository clientRepository, ClientAction clientAction) {
        this.clientRepository = clientRepository;
        this.clientAction = clientAction;
    }

    @Override
    public Response handleAsOf(Request request, ClientCredentials credentials, DateTime dateTime) {
        Optional<Client> client = clientRepository.search(request, credentials.getClientId());
        // The check short-circuits, so get() is reached only when the lookup found a client.
        if (!client.isPresent() || !client.get().credentialsMatch(credentials)) {
            return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", credentials.getClientId()));
        }
        // The action gets the resolved client rather than the raw credentials, and its answer is
        // returned as it is.
        return clientAction.execute(request, client.get(), dateTime);
    }
}
