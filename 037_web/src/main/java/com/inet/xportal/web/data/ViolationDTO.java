/*
 * Immutable record of one reported problem: a field, a code, an integer severity and a message.
 */
package com.inet.xportal.web.data;

public class ViolationDTO {
	private final String field;
	private final String code;
	private final int severity;
	private final String message;

	/**
	 * For example, AbstractBinaryDataservice reports a failed download with field, code and
	 * message all set to "DOWNLOAD_FAIL" and severity 1.
	 */
	public ViolationDTO(final String field, final String code, final int severity, final String message) {
		this.field = field;
		this.code = code;
		this.severity = severity;
		this.message = message;
	}

	public String getField() {
		return field;
	}

	public String getCode() {
		return code;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

}
