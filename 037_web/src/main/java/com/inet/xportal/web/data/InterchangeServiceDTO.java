/*
 * Serializable, immutable holder for one service name, which is fixed at construction.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

/**
 * <p>A DTO object to record exchange service info.</p>
 */
public class InterchangeServiceDTO implements Serializable
{
	private static final long serialVersionUID = 5181705155672962944L;
	private final String serviceName;
	public InterchangeServiceDTO(String serviceName)
	{
		this.serviceName = serviceName;
	}
	public String getServiceName()
	{
		return serviceName;
	}
	
}
