/*
 * Answers with a redirect. write hands the URL to sendRedirect, which under the servlet API sends
 * a 302 with that location and commits the response.
 */
package com.inet.xportal.web.security.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A redirect to the URL.
 */
public class ResponseRedirect implements Response {

    private final String url;

    public ResponseRedirect(String url) {
        this.url = url;
    }

    @Override
    public void write(HttpServletResponse response) throws IOException {
        response.sendRedirect(url);
    }
}
