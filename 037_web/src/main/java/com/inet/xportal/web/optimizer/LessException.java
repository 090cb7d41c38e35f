package com.inet.xportal.web.optimizer;

/**
 * A LESS source that does not compile.
 */
public class LessException extends Exception {

    private static final long serialVersionUID = 1L;

    public LessException(String message, Throwable cause) {
        super(message, cause);
    }
}
