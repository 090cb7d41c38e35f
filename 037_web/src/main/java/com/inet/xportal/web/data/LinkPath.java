/*
 * Holds a target path, a second target path that starts as an empty string, and an overried flag
 * that is fixed at construction; both paths can be replaced later.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class LinkPath implements Serializable
{
	private static final long serialVersionUID = -6100920570505602462L;
	private String toPath;
	private String toMPath = "";
	private final boolean overried;
	public LinkPath(String toPath)
	{
		// The single-argument form sets overried to true.
		this(toPath, true);
	}
	public LinkPath(String toPath, boolean overried){
		this.toPath = toPath;
		this.overried = overried;
	}
	public String getToPath()
	{
		return toPath;
	}
	public String getToMPath()
	{
		return toMPath;
	}
	public boolean isOverried()
	{
		return overried;
	}
	public void setToPath(String toPath)
	{
		this.toPath = toPath;
	}
	public void setToMPath(String toMPath)
	{
		this.toMPath = toMPath;
	}
	
}
