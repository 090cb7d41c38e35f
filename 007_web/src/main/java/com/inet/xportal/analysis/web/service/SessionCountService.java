/*
 * Event consumer registered as "SessionCountService" that removes a session from the firm session
 * count when a message reports a drop.
 */
package com.inet.xportal.analysis.web.service;

import com.inet.xportal.analysis.web.bo.FirmSessionCountBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.SessionCountMessage;

import javax.inject.Named;

@Named(value = "SessionCountService")
@XPortalEvent
public class SessionCountService implements EventProvider<SessionCountMessage> {

	@Override
	public void delivery( SessionCountMessage data ) {
		// Only negative counts act: a count of -1 removes the session, while null messages and
		// counts of 0 or more are ignored.
		if ( data != null && data.getSessionCount() < 0 ) {
			FirmSessionCountBO sessionCountService = WebContext.INSTANCE.cache().getBean( FirmSessionCountBO.class );
			sessionCountService.removeSession(data.getSessionID(),
                                              data.getHostAddress());
		}

	}
}
