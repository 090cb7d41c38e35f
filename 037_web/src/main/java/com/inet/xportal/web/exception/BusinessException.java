package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;

/**
 * A business operation (mail, image scaling, data access) that failed. Unchecked: callers throw it
 * without declaring it.
 */
public class BusinessException extends WebOsException {

    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
