package com.bradmcevoy.http.webdav;

/** Stand-in for Milton 1.x com.bradmcevoy.http.webdav.WebDavResponseHandler: HttpManager and the protocol handlers write the answers themselves. */
public interface WebDavResponseHandler {
}
