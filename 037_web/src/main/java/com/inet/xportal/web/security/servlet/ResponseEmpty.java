/*
 * Answers 200 with no body. write only sets the status, so no content type or body is written.
 */
package com.inet.xportal.web.security.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * 200 without a body.
 */
public class ResponseEmpty implements Response {

    @Override
    public void write(HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
    }
}
