/*
 * Mutable holder for an application name and a firm prefix, both null until they are set through
 * the setters.
 */
package com.inet.xportal.web.data;

public class DiscoveryContext
{
	private String application;
	private String firmPrefix;
	public String getApplication()
	{
		return application;
	}
	public void setApplication(String application)
	{
		this.application = application;
	}
	public String getFirmPrefix()
	{
		return firmPrefix;
	}
	public void setFirmPrefix(String firmPrefix)
	{
		this.firmPrefix = firmPrefix;
	}
	
}
