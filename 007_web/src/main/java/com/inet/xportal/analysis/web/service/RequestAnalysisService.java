/*
 * Event consumer registered as "RequestAnalysisProvider" that forwards each delivered request
 * message to the injected RequestAnalyticsBO.
 */
package com.inet.xportal.analysis.web.service;

import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.RequestAnalysisMessage;

import javax.inject.Inject;
import javax.inject.Named;

@Named( value = "RequestAnalysisProvider" )
@XPortalEvent
public class RequestAnalysisService implements EventProvider<RequestAnalysisMessage> {

	@Inject
	private RequestAnalyticsBO analyticsBO;

	@Override
	public void delivery( RequestAnalysisMessage data ) {
		// Null deliveries are dropped, since analytics dereferences the message.
		if ( data != null ) {
			analyticsBO.analytics( data );
		}

	}

}
