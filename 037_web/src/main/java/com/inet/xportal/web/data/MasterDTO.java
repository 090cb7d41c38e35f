/*
 * Immutable, serializable record of a uuid with content and script strings, all set once in the
 * constructor and returned unchanged by the getters.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class MasterDTO implements Serializable
{
	private static final long serialVersionUID = -1430031532559137437L;
	private final String uuid;
	private final String content;
	private final String script;

	public MasterDTO(String uuid, String content, String script)
	{
		this.uuid = uuid;
		this.content = content;
		this.script = script;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getContent()
	{
		return content;
	}

	public String getScript()
	{
		return script;
	}
	
}
