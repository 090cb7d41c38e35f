package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

/**
 * Operations while the contract has expired.
 *   
 */
@XPortalExceptionMapping(result = "ExpiredContractRestriction", uri = "/errors/expiredcontract.html")
public class ExpiredContractException extends WebOsException
{

	/**
	 * Fixed serial id; changing it breaks deserializing instances written earlier.
	 */
	private static final long serialVersionUID = -7693745821651949946L;

	/**
	 * Instantiates a new web os exception.
	 */
	public ExpiredContractException()
	{
		// Only delegates to WebOsException; the ExpiredContractRestriction result and its error
		// page are set by the class annotation, not by arguments.
		super();
	}

	/**
	 * Instantiates a new web os exception.
	 *
	 * @param message
	 *            the message
	 */
	public ExpiredContractException(final String message)
	{
		super(message);
	}

	/**
	 * Instantiates a new web os exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public ExpiredContractException(final Throwable cause)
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
	public ExpiredContractException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

}
