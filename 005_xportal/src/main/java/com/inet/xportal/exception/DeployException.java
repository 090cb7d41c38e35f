package com.inet.xportal.exception;

/**
 * A failure while starting up or shutting down a lifecycle-aware component.
 */
public class DeployException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeployException(String message) {
		super(message);
	}

	public DeployException(String message, Throwable cause) {
		super(message, cause);
	}

	public DeployException(Throwable cause) {
		super(cause);
	}
}
