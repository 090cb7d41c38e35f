package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

/**
 * This exception indicate the current action was not allowed to call in xportal for some reason
 *   
 */
@XPortalExceptionMapping(result = "FirewallDenied", uri = "/errors/firewall.html")
public class WebFirewallException extends WebOsException
{
    /**
     * Keep this id stable; deserializing instances written with another id fails.
     */
    private static final long serialVersionUID = -2134049643170108561L;

    /**
     * Instantiates a new exception.
     */
    public WebFirewallException()
    {
        // Each constructor only delegates to WebOsException; the FirewallDenied result and
        // firewall page come from the class annotation whatever message or cause is supplied.
        super();
    }

    /**
     * Instantiates a new exception.
     *
     * @param message
     *            the message
     */
    public WebFirewallException(String message)
    {
        super(message);
    }

    /**
     * Instantiates a new exception.
     *
     * @param cause
     *            the cause
     */
    public WebFirewallException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiates a new exception.
     *
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public WebFirewallException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
