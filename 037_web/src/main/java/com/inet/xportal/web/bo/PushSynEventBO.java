/*
 * Named CDI bean that hands SmartEventBF the injected Event for SynEventMessage, so message(...)
 * fires to that type's observers.
 */
package com.inet.xportal.web.bo;

import com.inet.xportal.web.event.SynEventMessage;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Named;

@Named( "PushSynEventBO" )
public class PushSynEventBO extends SmartEventBF<SynEventMessage>
{

	@Inject
	Event<SynEventMessage> pushEvent;

	@Override
	protected Event<SynEventMessage> getEvent()
	{
		return pushEvent;
	}

}
