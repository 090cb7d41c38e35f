/*
 * Signals a locked account; the mapping annotation ties its result name to the page
 * /errors/lockedaccount.html. Its four constructors only pass the message and cause on to
 * WebOsException.
 */
package com.inet.xportal.module.web.plugin.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

@XPortalExceptionMapping(result = "AccountLockedException", uri = "/errors/lockedaccount.html")
public class AccountLockedException extends WebOsException {
    private static final long serialVersionUID = -5811242093541458798L;

    public AccountLockedException() {
    }

    public AccountLockedException(String message) {
        super(message);
    }

    public AccountLockedException(Throwable cause) {
        super(cause);
    }

    public AccountLockedException(String message, Throwable cause) {
        super(message, cause);
    }

}
