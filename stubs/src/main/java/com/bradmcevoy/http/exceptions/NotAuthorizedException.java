package com.bradmcevoy.http.exceptions;

/** Stand-in for Milton 1.x com.bradmcevoy.http.exceptions.NotAuthorizedException. */
public class NotAuthorizedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotAuthorizedException(String message) {
        super(message);
    }
}
