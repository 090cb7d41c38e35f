/*
 * Checked exception whose four constructors pass a message, a cause, both or neither straight to
 * Exception, and which adds no state of its own.
 */
package com.inet.xportal.web.bigqueue.exception;

/**
 * 重新执行的Exception
 * 
 * 
 */
public class RequeueException extends Exception {

    private static final long serialVersionUID = -4722197136237841340L;

    public RequeueException() {
        super();
    }

    public RequeueException(String message) {
        super(message);
    }

    public RequeueException(Throwable t) {
        super(t);
    }

    public RequeueException(String message, Throwable t) {
        super(message, t);
    }
}
