package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/** Stand-in for Milton 1.x com.bradmcevoy.http.ServletResponse: a servlet response as a Response. */
public class ServletResponse implements Response {

    private final HttpServletResponse response;

    public ServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    @Override
    public void setStatus(int status) {
        response.setStatus(status);
    }

    @Override
    public void setHeader(String name, String value) {
        response.setHeader(name, value);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }
}
