package com.bradmcevoy.http;

/** Stand-in for Milton 1.x com.bradmcevoy.http.HandlerHelper: shared helper of the protocol handlers. */
public class HandlerHelper {

    public HandlerHelper(AuthenticationService authenticationService) {
    }
}
