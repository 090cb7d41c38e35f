package com.inet.base.exception;

/**
 * A failure converting a stored document to its typed object. Unchecked, as converters run
 * inside stream callbacks.
 */
public class ConvertException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConvertException(String message) {
        super(message);
    }

    public ConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
