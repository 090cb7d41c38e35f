/*
 * Describes how an error is handled through a class name string, a WebOsException class, a result
 * value and a URI. Only the URI can be changed after construction.
 */
package com.inet.xportal.web.data;

import com.inet.web.exception.WebOsException;

import java.io.Serializable;

public class ErrorDTO implements Serializable
{
	private static final long serialVersionUID = 7123357966538134793L;
	/**
	 * This is stored as a plain string next to clazzType; the two are kept independently and never
	 * checked against each other.
	 */
	private final String clazz;
	private final Class<WebOsException> clazzType;
	private final String result;
	private String uri;

	public ErrorDTO(String clazz, Class<WebOsException> clazzType, String result, String uri)
	{
		this.clazz = clazz;
		this.clazzType = clazzType;
		this.result = result;
		this.uri = uri;
	}

	public String getClazz()
	{
		return clazz;
	}

	public Class<WebOsException> getClazzType()
	{
		return clazzType;
	}

	public String getResult()
	{
		return result;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

}
