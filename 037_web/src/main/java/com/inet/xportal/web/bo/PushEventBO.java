/*
 * Named CDI bean that hands SmartEventBF the injected Event for EventMessage, so message(...)
 * fires to that type's observers.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.event.EventMessage;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Named;

@Named( "PushEventBO" )
public class PushEventBO extends SmartEventBF<EventMessage>
{

	@Inject
	Event<EventMessage> pushEvent;

	@Override
	protected Event<EventMessage> getEvent()
	{
		return pushEvent;
	}

}
