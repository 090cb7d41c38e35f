/*
 * Lets platform code raise web failures without throws clauses; the four constructors only pass
 * message and cause on to RuntimeException.
 */
package com.inet.web.exception;

/**
 * Base of the platform's web exceptions; unchecked.
 */
public class WebOsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WebOsException() {
        super();
    }

    public WebOsException(String message) {
        super(message);
    }

    public WebOsException(Throwable cause) {
        super(cause);
    }

    public WebOsException(String message, Throwable cause) {
        super(message, cause);
    }
}
