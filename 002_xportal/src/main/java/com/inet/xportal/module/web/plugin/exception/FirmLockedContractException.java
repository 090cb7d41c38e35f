/*
 * Signals a firm whose contract is locked; the mapping annotation ties its result name to the page
 * /errors/lockedcontract.html. Its four constructors only pass the message and cause on to
 * WebOsException.
 */
package com.inet.xportal.module.web.plugin.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

@XPortalExceptionMapping(result = "FirmLockedContractException", uri = "/errors/lockedcontract.html")
public class FirmLockedContractException extends WebOsException {
    private static final long serialVersionUID = 2686151946361842445L;

    public FirmLockedContractException() {
    }

    public FirmLockedContractException(String message) {
        super(message);
    }

    public FirmLockedContractException(Throwable cause) {
        super(cause);
    }

    public FirmLockedContractException(String message, Throwable cause) {
        super(message, cause);
    }

}
