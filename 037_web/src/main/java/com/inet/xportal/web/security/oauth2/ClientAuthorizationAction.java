/*
 * Handles an authorisation request for an identity. It looks up the client named by client_id and
 * checks it against the request. When the client has configured redirect URLs, it validates
 * redirect_uri, then asks the repository to authorise the requested scopes. With a redirect URL,
 * the result is a redirect carrying either the code or error=access_denied; without one, it
 * returns the code as JSON or an access-denied error.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.inet.xportal.web.security.oauth.IdentityAuthorise;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.authorization.AuthorizationRequest;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.oauth.client.ClientRepository;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.security.servlet.ResponseJson;
import com.inet.xportal.web.security.servlet.ResponseRedirect;
import com.inet.xportal.web.util.ParamUtil;

import java.util.TreeSet;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientAuthorizationAction implements IdentityAuthorise {
    private static final Logger logger = LoggerFactory.getLogger(ClientAuthorizationAction.class);
    private final ClientRepository clientRepository;

    public ClientAuthorizationAction(ClientRepository clientRepository) {
        this.clientRepository = clientRepository;
    }

    @Override
    public Response authorise(Request request, String identityId) {
        String clientId = request.param("client_id");
        Optional<Client> optional = clientRepository.search(request, clientId);

        logger.debug("Client ID {} found {}", clientId, optional);
        if (!optional.isPresent()) {
            logger.warn("Client {} was not found.", clientId);
            return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", clientId));
        }
        
        Client client = optional.get();
        // A client that exists but fails the request check is reported the same way as an unknown
        // one.
        if (!ParamUtil.matched(request, client)) {
            logger.warn("Client {} was not found.", clientId);
            return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", clientId));
        }

        // Null here means no redirect URLs are configured, which later selects the JSON reply
        // instead of a redirect.
        Optional<String> url = null;
        // redirect_uri is required only for clients with configured URLs, and it must resolve
        // through determineRedirectUrl; a client with none skips the redirect check entirely.
        if (!CollectionUtils.isEmpty(client.getRedirectURLs())) {
            String redirectURI = request.param("redirect_uri");
            if (!StringUtils.hasLength(redirectURI)) {
                logger.warn("Client Redirect {} was not provided.", redirectURI);
                return OAuthError.unauthorizedClient("Client Redirect URL was not provided.");
            }

            url = client.determineRedirectUrl(redirectURI);
            if (!url.isPresent()) {
                logger.warn("Client Redirect {} is not matching the configured one,", redirectURI);
                return OAuthError.unauthorizedClient("Client Redirect URL is not matching the configured one.");
            }
        }

        // A missing scope parameter becomes an empty set; for example, "write  read" splits on
        // single spaces, drops the empty piece, and sorts to {read, write}.
        String paramScope = request.param("scope") == null ? "" : request.param("scope");
        TreeSet<String> scopes = Sets.newTreeSet(Splitter.on(" ").omitEmptyStrings().split(paramScope));
        Optional<Authorization> authorization = clientRepository.authorize(new AuthorizationRequest(client, identityId, ParamUtil.getAgent(request), scopes));
        if (url != null) {
            return !authorization.isPresent() ?
                    new ResponseRedirect(url.get() + "?error=access_denied") :
                    new ResponseRedirect(createCallbackUrl(url.get(), authorization.get().getCode()));
        }

        return !authorization.isPresent() ?
                OAuthError.unauthorizedClient("Access denied.") :
                new ResponseJson(authorization.get().getCode());

    }

    /**
     * Appends the code as a query string, so "/cb" and "abc" give "/cb?code=abc".
     */
    private String createCallbackUrl(String url, String authorizationCode) {
        return String.format("%s?code=%s", url, authorizationCode);
    }
}
