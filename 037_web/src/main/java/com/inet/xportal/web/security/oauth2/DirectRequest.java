/*
 * Contract for handling a request at a given time and returning the response; ApiRequestController
 * implements it.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;

public interface DirectRequest {

    Response handleAsOf(Request request, DateTime dateTime);
}
