package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

/**
 * The Class WebSecurityException.
 *
 */
@XPortalExceptionMapping(result = "SecurityDenied", uri = "/errors/denied.html")
public class WebSecurityException extends WebOsException
{

	/**
	 * Fixed serial id keeps earlier serialized instances readable.
	 */
	private static final long serialVersionUID = -219722400085099202L;

	/**
	 * Instantiates a new web security exception.
	 */
	public WebSecurityException()
	{
		// Only delegates; the SecurityDenied result and denied page come from the class annotation
		// for every constructor.
		super();
	}

	/**
	 * Instantiates a new web security exception.
	 *
	 * @param message
	 *            the message
	 */
	public WebSecurityException(String message)
	{
		super(message);
	}

	/**
	 * Instantiates a new web security exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public WebSecurityException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Instantiates a new web security exception.
	 *
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public WebSecurityException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
