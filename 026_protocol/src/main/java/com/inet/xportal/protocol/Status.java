/*
 * Describes a result as a numeric code with a message text.
 */
package com.inet.xportal.protocol;

public interface Status {

	public int getCode();

	public String getMessage();
}
