package com.inet.xportal.exception;

/**
 * A failure while building, reading or writing an XML document.
 */
public class XMLException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLException(String message) {
		super(message);
	}

	public XMLException(Throwable cause) {
		super(cause);
	}
}
