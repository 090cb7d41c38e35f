package com.inet.xportal.web.security.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * An answer of the OAuth2 routes, written to the servlet response.
 */
public interface Response {

    void write(HttpServletResponse response) throws IOException;
}
