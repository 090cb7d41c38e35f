/*
 * Implements DirectRequest by working out the client id and secret and passing them to the wrapped
 * ClientRequest, with the same request and time. A Basic header is tried first. A header that
 * decodes to a usable pair wins; one that is not valid Base64 ends the request with
 * invalid_request; any other header falls through to the parameters.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.ClientCredentials;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the client credentials, from the HTTP Basic authorization header or else from the
 * client_id and client_secret parameters, and hands them to the client request.
 */
public class ClientAuthCredentialsRequest implements DirectRequest {

    private final ClientRequest clientRequest;

    public ClientAuthCredentialsRequest(ClientRequest clientRequest) {
        this.clientRequest = clientRequest;
    }

    @Override
    public Response handleAsOf(Request request, DateTime dateTime) {
        String header = request.httpRequest().getHeader("Authorization");
        // A case-insensitive match on the six characters, so "basic " and "BASIC " are accepted
        // too.
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                // Example: "Basic YWJjOmRlZg==" decodes to "abc:def", which gives client id abc
                // and secret def.
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                // The first colon splits the pair, so a secret may itself contain colons. A colon
                // at 0 (empty id) or no colon at all drops to the parameter check below.
                if (colon > 0) {
                    return clientRequest.handleAsOf(request,
                            new ClientCredentials(pair.substring(0, colon), pair.substring(colon + 1)), dateTime);
                }
            } catch (IllegalArgumentException e) {
                // The Base64 decoder throws this for text that is not valid Base64.
                return OAuthError.invalidRequest("Malformed authorization header.");
            }
        }
        String clientId = request.param("client_id");
        if (clientId == null) {
            return OAuthError.invalidRequest("Client credentials were not provided.");
        }
        // client_secret may be missing; it is then passed on as null.
        return clientRequest.handleAsOf(request, new ClientCredentials(clientId, request.param("client_secret")), dateTime);
    }
}
