package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for Milton 1.x com.bradmcevoy.http.Response: the response as HttpManager writes it. */
public interface Response {

    void setStatus(int status);

    void setHeader(String name, String value);

    OutputStream getOutputStream() throws IOException;
}
