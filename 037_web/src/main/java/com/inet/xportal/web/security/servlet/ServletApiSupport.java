package com.inet.xportal.web.security.servlet;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves a request through the routes; a request no route takes goes on down the filter chain.
 */
public class ServletApiSupport {

    private final Sign sign;

    public ServletApiSupport(Sign sign) {
        this.sign = sign;
    }

    public void serve(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException {
        Response answer = sign.ack(new Request(request, response));
        if (answer != null) {
            answer.write(response);
            return;
        }
        try {
            chain.doFilter(request, response);
        } catch (ServletException e) {
            throw new IOException(e);
        }
    }
}
