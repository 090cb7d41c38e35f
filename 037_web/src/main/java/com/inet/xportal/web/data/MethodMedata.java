/*
 * Immutable pairing of a class with an array of parameter types, both supplied to the constructor.
 */
package com.inet.xportal.web.data;

/**
 * <p>Method metadata object</p>
 */
public class MethodMedata
{
	private final Class<?>[] ptypes;
	private final Class<?> clazz;
	public Class<?>[] getPtypes()
	{
		return ptypes;
	}
	public Class<?> getClazz()
	{
		return clazz;
	}
	public MethodMedata(Class<?>[] ptypes, Class<?> clazz)
	{
		super();
		this.ptypes = ptypes;
		this.clazz = clazz;
	}
}
