/*
 * Fires a value to the observers of the CDI Event that each subclass supplies through getEvent.
 */
package com.inet.xportal.web.bo;

import javax.enterprise.event.Event;

/**
 * 服务器通知中心接口
 * 
 * 
 */
public abstract class SmartEventBF<T>
{

	protected abstract Event<T> getEvent();

	public final void message( T realtimeEvent )
	{
		getEvent().fire( realtimeEvent );
	}
}
