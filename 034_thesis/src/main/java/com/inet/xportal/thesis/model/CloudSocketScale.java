/*
 * Mutable bean holding a uuid, a username, a host address and a long time value, with plain
 * getters and setters and no checks; time stays 0 until set.
 */
package com.inet.xportal.thesis.model;

public class CloudSocketScale
{

	private String uuid;

	private String username;

	private String hostAddress;

	private long time;

	public String getUuid()
	{
		return uuid;
	}

	public String getUsername()
	{
		return username;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public long getTime()
	{
		return time;
	}

	public void setUuid( String uuid )
	{
		this.uuid = uuid;
	}

	public void setUsername( String username )
	{
		this.username = username;
	}

	public void setHostAddress( String hostAddress )
	{
		this.hostAddress = hostAddress;
	}

	public void setTime( long time )
	{
		this.time = time;
	}

}
