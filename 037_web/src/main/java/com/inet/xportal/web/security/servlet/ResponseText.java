/*
 * Writes a text answer. The status, UTF-8 encoding, content type and a no-store cache header are
 * set before the writer is fetched. The body, if any, is then written and flushed. Subclasses only
 * choose the content type and status.
 */
package com.inet.xportal.web.security.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A UTF-8 text body of the content type with the status.
 */
abstract class ResponseText implements Response {

    private final String body;
    private final String contentType;
    private final int status;

    ResponseText(String body, String contentType, int status) {
        this.body = body;
        this.contentType = contentType;
        this.status = status;
    }

    @Override
    public void write(HttpServletResponse response) throws IOException {
        response.setStatus(status);
        // Must come before getWriter, because the servlet API ignores the encoding once the writer
        // has been obtained.
        response.setCharacterEncoding("UTF-8");
        response.setContentType(contentType);
        response.setHeader("Cache-Control", "no-store");
        if (body != null) {
            response.getWriter().write(body);
        }
        // Flushing commits the response even when the body is null, so a bodyless answer still
        // goes out with its status and headers.
        response.getWriter().flush();
    }
}
