package com.inet.xportal.web.security.servlet;

import java.io.IOException;

/**
 * Hands the request to the sign when the parameter has the value.
 */
public class RequestMatchingParam implements Sign {

    private final String name;
    private final String value;
    private final Sign sign;

    public RequestMatchingParam(String name, String value, Sign sign) {
        this.name = name;
        this.value = value;
        this.sign = sign;
    }

    @Override
    public Response ack(Request request) throws IOException {
        return value.equals(request.param(name)) ? sign.ack(request) : null;
    }
}
