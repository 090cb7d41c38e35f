package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

/**
 * The Class WebOSBOException.
 *   
 */
@XPortalExceptionMapping(result = "WebOSBO", uri = "/errors/weberror.html")
public class WebOSBOException extends WebOsException
{

    /** 
     * Serial version UID of this class 
     */
    private static final long serialVersionUID = -685903943702812539L;

    /**
     * Instantiates a new exception.
     */
    public WebOSBOException()
    {
        // Constructors only delegate to WebOsException; the WebOSBO result and weberror page come
        // from the class annotation, so every instance maps to the same page regardless of message
        // or cause.
        super();
    }


    /**
     * Instantiates a new exception.
     *
     * @param msg
     *            the exception message
     */
    public WebOSBOException(String msg)
    {
        super(msg);
    }

    /**
     * Instantiates a new exception.
     *
     * @param cause
     *            the cause exception
     */
    public WebOSBOException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiates a new exception.
     *
     * @param message
     *            the exception message
     * @param cause
     *            the cause exception
     */
    public WebOSBOException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
