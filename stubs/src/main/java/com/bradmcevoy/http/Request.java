package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Milton 1.x com.bradmcevoy.http.Request: the request as HttpManager reads it. */
public interface Request {

    enum Method {
        HEAD, PROPFIND, PROPPATCH, MKCOL, MKCALENDAR, COPY, MOVE, LOCK, UNLOCK, DELETE, GET, OPTIONS, POST, PUT, TRACE,
        ACL, CONNECT, REPORT, USERINFO
    }

    Method getMethod();

    /** The HTTP Basic credentials of the request, or null. */
    Auth getAuthorization();

    /** The request path (with the context path). */
    String getAbsolutePath();

    String getHostHeader();

    String getRequestHeader(String name);

    InputStream getInputStream() throws IOException;
}
