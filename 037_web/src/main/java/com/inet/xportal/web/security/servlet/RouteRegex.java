package com.inet.xportal.web.security.servlet;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Hands the request to the sign when the whole request path matches the regex.
 */
public class RouteRegex implements Sign {

    private final Pattern pattern;
    private final Sign sign;

    public RouteRegex(String regex, Sign sign) {
        this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        this.sign = sign;
    }

    @Override
    public Response ack(Request request) throws IOException {
        return pattern.matcher(request.path()).matches() ? sign.ack(request) : null;
    }
}
