/*
 * Contract for handling a request from a client that presented credentials, evaluated as of a
 * given time and returning the response.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.ClientCredentials;
import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

public interface ClientRequest {
    Response handleAsOf(Request request, ClientCredentials credentials, DateTime dateTime);
}
