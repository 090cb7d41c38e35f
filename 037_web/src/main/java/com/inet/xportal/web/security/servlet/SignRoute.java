package com.inet.xportal.web.security.servlet;

import java.io.IOException;

/**
 * The answer of the first sign that takes the request; null when none does.
 */
public class SignRoute implements Sign {

    private final Sign[] signs;

    public SignRoute(Sign... signs) {
        this.signs = signs;
    }

    @Override
    public Response ack(Request request) throws IOException {
        for (Sign sign : signs) {
            Response response = sign.ack(request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }
}
