package com.inet.xportal.web.exception;

import com.inet.web.exception.WebOsException;
import com.inet.xportal.web.annotation.XPortalExceptionMapping;

/**
 * Operations while the contract over quota.
 *
 */
@XPortalExceptionMapping(result = "OverQuotaRestriction", uri = "/errors/overquota.html")
public class OverQuotaException extends WebOsException
{

	/**
	 * Fixed serial id; a change makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7879681315045339091L;

	/**
	 * Instantiates a new web os exception.
	 */
	public OverQuotaException()
	{
		// Constructors just delegate; the OverQuotaRestriction result and overquota page are fixed
		// by the class annotation for every instance.
		super();
	}

	/**
	 * Instantiates a new web os exception.
	 *
	 * @param message
	 *            the message
	 */
	public OverQuotaException(final String message)
	{
		super(message);
	}

	/**
	 * Instantiates a new web os exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public OverQuotaException(final Throwable cause)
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
	public OverQuotaException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

}
