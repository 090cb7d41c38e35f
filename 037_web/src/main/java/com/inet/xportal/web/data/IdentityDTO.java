/*
 * Immutable wrapper around a single uuid string.
 */
package com.inet.xportal.web.data;

public class IdentityDTO
{
	private final String uuid;

	public IdentityDTO(String uuid)
	{
		this.uuid = uuid;
	}

	public String getUuid()
	{
		return uuid;
	}
	
}
