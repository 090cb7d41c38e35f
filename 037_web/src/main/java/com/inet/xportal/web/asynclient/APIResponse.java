package com.inet.xportal.web.asynclient;

import java.io.Serializable;

/**
 * The outcome of an async HTTP request: its status code and its body as text.
 */
public class APIResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int status;
    private final String message;

    public APIResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    /**
     * @return the response body
     */
    public String getMessage() {
        return message;
    }
}
