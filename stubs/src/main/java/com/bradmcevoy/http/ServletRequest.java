package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/** Stand-in for Milton 1.x com.bradmcevoy.http.ServletRequest: a servlet request as a Request (HTTP Basic only). */
public class ServletRequest implements Request {

    private final HttpServletRequest request;

    public ServletRequest(HttpServletRequest request, ServletContext servletContext) {
        this.request = request;
    }

    @Override
    public Method getMethod() {
        return Method.valueOf(request.getMethod());
    }

    @Override
    public Auth getAuthorization() {
        // Only Basic credentials are read, so a Digest header gives null here, while Milton's Auth
        // also parses Digest credentials.
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? new Auth(pair, null) : new Auth(pair.substring(0, colon), pair.substring(colon + 1));
    }

    @Override
    public String getAbsolutePath() {
        return request.getRequestURI();
    }

    @Override
    public String getHostHeader() {
        return request.getHeader("Host");
    }

    @Override
    public String getRequestHeader(String name) {
        return request.getHeader(name);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }
}
