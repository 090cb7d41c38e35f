/*
 * An action performed for an already identified client at a given time, which returns the
 * response; AuthCodeAuthorization is one implementation.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.oauth.client.Client;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

public interface ClientAction {
    Response execute(Request request, Client client, DateTime dateTime);
}
