package com.inet.web.application.exception;

/**
 * A failure of the application server (file deployment, bean look-up); unchecked.
 */
public class ApplicationServerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ApplicationServerException() {
        super();
    }

    public ApplicationServerException(String message) {
        super(message);
    }

    public ApplicationServerException(Throwable cause) {
        super(cause);
    }

    public ApplicationServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
