/*
 * Immutable pairing of an event class with a bean class and an integer global setting, all fixed
 * at construction and read through getters.
 */
package com.inet.xportal.web.data;

import java.io.Serializable;

public class EventDTO implements Serializable
{
	private static final long serialVersionUID = 8099592385053446539L;
	private final Class<?> eventClazz;
	private final Class<?> beanClazz;
	/**
	 * The value is stored as given, with no range check.
	 */
	private final int global;
	public EventDTO(Class<?> eventClazz, Class<?> beanClazz, int global)
	{
		this.eventClazz = eventClazz;
		this.beanClazz = beanClazz;
		this.global = global;
	}
	public Class<?> getEventClazz()
	{
		return eventClazz;
	}
	public Class<?> getBeanClazz()
	{
		return beanClazz;
	}
	public int getGlobal()
	{
		return global;
	}
	
}
