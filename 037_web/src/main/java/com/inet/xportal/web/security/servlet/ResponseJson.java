/*
 * A text answer with content type application/json. The one-argument constructor defaults the
 * status to 200.
 */
package com.inet.xportal.web.security.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * A JSON body.
 */
public class ResponseJson extends ResponseText {

    public ResponseJson(String json) {
        this(json, HttpServletResponse.SC_OK);
    }

    /**
     * Error answers use this constructor with a 400 or 401 status.
     */
    public ResponseJson(String json, int status) {
        super(json, "application/json", status);
    }
}
