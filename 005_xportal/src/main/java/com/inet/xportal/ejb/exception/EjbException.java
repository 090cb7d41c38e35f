package com.inet.xportal.ejb.exception;

/**
 * A failure of a business facade (data access through the EJB layer), declared by its methods.
 */
public class EjbException extends Exception {
	private static final long serialVersionUID = 1L;

	public EjbException(String message) {
		super(message);
	}

	public EjbException(String message, Throwable cause) {
		super(message, cause);
	}

	public EjbException(Throwable cause) {
		super(cause);
	}
}
