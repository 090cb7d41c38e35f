package com.bradmcevoy.http.exceptions;

/** Stand-in for Milton 1.x com.bradmcevoy.http.exceptions.BadRequestException. */
public class BadRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public BadRequestException(String message) {
        super(message);
    }
}
