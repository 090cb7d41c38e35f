/*
 * Guards a route on one parameter. ack answers 400 invalid_request, naming the parameter, when it
 * is absent or empty. Otherwise it passes the request to the wrapped sign and returns that sign's
 * answer, null included.
 */
package com.inet.xportal.web.security.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Hands the request to the sign when the parameter is given; otherwise answers 400
 * invalid_request.
 */
public class RequireParam implements Sign {

    private final String name;
    private final Sign sign;

    public RequireParam(String name, Sign sign) {
        this.name = name;
        this.sign = sign;
    }

    @Override
    public Response ack(Request request) throws IOException {
        // param also finds multipart form fields, but only after filesStream has read the body.
        String value = request.param(name);
        // An empty value counts as missing, as with "code=" in the query.
        if (value == null || value.isEmpty()) {
            return new ResponseJson("{\"error\":\"invalid_request\",\"error_description\":\"Missing parameter: " + name + "\"}",
                    HttpServletResponse.SC_BAD_REQUEST);
        }
        return sign.ack(request);
    }
}
