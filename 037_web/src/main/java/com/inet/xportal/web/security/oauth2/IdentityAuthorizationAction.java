/*
 * Continues a verified authorization by resolving its identity. After the client passes the
 * request check, it searches for the identity using the authorization's identity id, the request's
 * organisation id, the JWT grant type, the client id and the scopes. The found identity is then
 * handed, with the code and scopes, to the next AuthorizedIdentityAction. A missing identity gives
 * an invalid-grant error, and a client that fails the check gives an unauthorized-client error.
 */
package com.inet.xportal.web.security.oauth2;

import com.google.common.base.Optional;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.GrantType;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.IdentityRequest;
import com.inet.xportal.web.security.oauth.IdentitySearch;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.util.ParamUtil;

public class IdentityAuthorizationAction implements AuthorizedClientAction {
	private final IdentitySearch identity;
	private final AuthorizedIdentityAction authorizedIdentity;

	public IdentityAuthorizationAction(IdentitySearch identity, AuthorizedIdentityAction authorizedIdentity) {
		this.identity = identity;
		this.authorizedIdentity = authorizedIdentity;
	}

	@Override
	public Response execute(Authorization authorization, Request request, Client client, DateTime dateTime) {
		// The organisation id comes from the request, not from the authorization.
		if (ParamUtil.matched(request, client)) {
			IdentityRequest identityRequest = new IdentityRequest(authorization.getIdentityId(),
					ParamUtil.getOrganId(request), GrantType.JWT, authorization.getClientId(),
					authorization.getScopes());
			Optional<Identity> optional = identity.search(identityRequest);

			return optional.isPresent()
					? authorizedIdentity.execute(request, client, optional.get(), dateTime, authorization.getCode(),
							authorization.getScopes())
					: OAuthError.invalidGrant("identity was not found");
		} else {
			return OAuthError.unauthorizedClient(String.format("Unknown client '%s'", client.id));
		}
	}
}
