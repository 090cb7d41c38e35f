/*
 * Immutable, serializable menu entry holding a uuid, a name and a site string, each set by the
 * constructor and read through its own getter.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class MenuDTO implements Serializable
{
	private static final long serialVersionUID = 4687476409788681570L;
	private final String uuid;
	private final String name;
	private final String site;

	public MenuDTO(String uuid, String name, String site)
	{
		this.uuid = uuid;
		this.name = name;
		this.site = site;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getName()
	{
		return name;
	}

	public String getSite()
	{
		return site;
	}

}
