/*
 * Pairs a return type with a map from classes to service names. The map is created empty in the
 * constructor, and getServices returns that same map, so callers fill it in place.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Function data transform object</p>
 */
public class FunctionDTO implements Serializable
{

	private static final long serialVersionUID = -6268951970040340281L;
	private final Class<?> retype;
	private final Map<Class<?>, String> services;

	public FunctionDTO(Class<?> retype)
	{
		this.services = new HashMap<Class<?>, String>();
		this.retype = retype;
	}

	public Class<?> getRetype()
	{
		return retype;
	}

	public Map<Class<?>, String> getServices()
	{
		return services;
	}

}
