/*
 * Named CDI bean that hands SmartEventBF the injected Event for GlobalEventMessage, so
 * message(...) fires each value to that type's observers.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.message.GlobalEventMessage;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Named;

@Named( "PushGlobalEventBO" )
public class PushGlobalEventBO extends SmartEventBF<GlobalEventMessage>
{

	@Inject
	Event<GlobalEventMessage> pushEvent;

	@Override
	protected Event<GlobalEventMessage> getEvent()
	{
		return pushEvent;
	}

}
