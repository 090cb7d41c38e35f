package com.bradmcevoy.http;

import com.bradmcevoy.http.webdav.WebDavResponseHandler;

/** Stand-in for Milton 1.x com.bradmcevoy.http.CompressingResponseHandler: a response handler that compresses; here it only wraps. */
public class CompressingResponseHandler implements WebDavResponseHandler {

    public CompressingResponseHandler(WebDavResponseHandler wrapped) {
    }
}
