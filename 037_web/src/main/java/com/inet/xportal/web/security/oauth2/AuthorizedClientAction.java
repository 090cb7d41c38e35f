/*
 * Step run once a client's authorization has been verified; it receives that authorization with
 * the request, client and time, and returns the response to send.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.authorization.Authorization;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

public interface AuthorizedClientAction {

    Response execute(Authorization authorization, Request request, Client client, DateTime dateTime);
}
