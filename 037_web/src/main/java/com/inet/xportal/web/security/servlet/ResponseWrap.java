/*
 * Writes another Response unchanged. The wrapped response alone decides the status, headers and
 * body, and this class adds nothing of its own.
 */
package com.inet.xportal.web.security.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes the wrapped response.
 */
public class ResponseWrap implements Response {

    private final Response response;

    public ResponseWrap(Response response) {
        this.response = response;
    }

    @Override
    public void write(HttpServletResponse res) throws IOException {
        response.write(res);
    }
}
