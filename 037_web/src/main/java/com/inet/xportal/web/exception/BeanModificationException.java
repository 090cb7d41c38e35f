package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

/**
 * <p>Use this ExceptionBean to indicate the property bean was changed by the others,
 * but the bind operation was come from the old beanVO, and it was not the newest value
 * </p>
 * <p>Current screen action will fetch the newest beanVO value to support new bind operation
 * </p>
 *
 */
@XPortalExceptionMapping(result = "BeanModification", uri = "/errors/business.html")
public class BeanModificationException extends WebOsException
{

    /**
     * Keep this value fixed so serialized instances stay readable across builds of the class.
     */
    private static final long serialVersionUID = -388283336153088818L;

    /**
     * Instantiates a new web os exception.
     */
    public BeanModificationException()
    {
        // Constructors only pass through to WebOsException; the BeanModification result and
        // business.html page come from the class annotation, whatever message or cause is given.
        super();
    }


    /**
     * Instantiates a new web os exception.
     *
     * @param message
     *            the message
     */
    public BeanModificationException(final String message)
    {
        super(message);
    }

    /**
     * Instantiates a new web os exception.
     *
     * @param cause
     *            the cause
     */
    public BeanModificationException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Instantiates a new web os exception.
     *
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public BeanModificationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }


}
