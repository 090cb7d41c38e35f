package com.inet.xportal.web.security.servlet;

import java.io.IOException;

/**
 * One step of the OAuth2 routes: answers a request, or null when the request is not its own.
 */
public interface Sign {

    Response ack(Request request) throws IOException;
}
