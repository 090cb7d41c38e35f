/*
 * Step that runs after an identity has been resolved; it gets the request, client, identity, time,
 * authorisation code and granted scopes, and builds the response.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.Identity;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

import java.util.Set;

public interface AuthorizedIdentityAction {
	Response execute(Request request, Client client, Identity identity, DateTime dateTime, String authorisationCode,
			Set<String> scopes);
}
