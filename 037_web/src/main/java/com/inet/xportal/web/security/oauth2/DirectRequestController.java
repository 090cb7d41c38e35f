/*
 * Adapts a DirectRequest to the servlet Sign interface: each acknowledged request is handed to the
 * wrapped handler along with a newly constructed DateTime.
 */
package com.inet.xportal.web.security.oauth2;

import com.inet.xportal.web.security.oauth.DateTime;
import com.inet.xportal.web.security.servlet.Request;
import com.inet.xportal.web.security.servlet.Response;
import com.inet.xportal.web.security.servlet.Sign;

import java.io.IOException;

public class DirectRequestController implements Sign {
    private final DirectRequest directRequest;

    public DirectRequestController(DirectRequest directRequest) {
        this.directRequest = directRequest;
    }

    @Override
    public Response ack(Request request) throws IOException {
        return directRequest.handleAsOf(request, new DateTime());
    }
}
