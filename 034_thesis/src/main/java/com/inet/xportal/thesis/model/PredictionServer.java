/*
 * Mutable bean for a server entry with uuid, server IP, query host and brief strings plus
 * event-host and community flags; setters store values unchecked.
 */
package com.inet.xportal.thesis.model;

public class PredictionServer
{

	private String uuid;

	private String serverIP;

	private boolean eventHost = false;

	/**
	 * Starts as an empty string, unlike the other strings, which start null; both flags start
	 * false.
	 */
	private String queryHost = "";

	private String brief;

	private boolean community = false;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid( String uuid )
	{
		this.uuid = uuid;
	}

	public String getServerIP()
	{
		return serverIP;
	}

	public void setServerIP( String serverIP )
	{
		this.serverIP = serverIP;
	}

	public boolean isEventHost()
	{
		return eventHost;
	}

	public void setEventHost( boolean eventHost )
	{
		this.eventHost = eventHost;
	}

	public String getQueryHost()
	{
		return queryHost;
	}

	public void setQueryHost( String queryHost )
	{
		this.queryHost = queryHost;
	}

	public String getBrief()
	{
		return brief;
	}

	public void setBrief( String brief )
	{
		this.brief = brief;
	}

	public boolean isCommunity()
	{
		return community;
	}

	public void setCommunity( boolean community )
	{
		this.community = community;
	}

}
