/*
 * Event handler, registered under the name RequestCountProvider, that passes each
 * RequestCountMessage straight to the injected RequestCountBO.updateCount after a debug log.
 * Nothing is checked or caught here, so a failure in updateCount propagates to the caller.
 */
package com.inet.xportal.nosql.web.provider;

import com.inet.xportal.nosql.web.bo.RequestCountBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.RequestCountMessage;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("RequestCountProvider")
@XPortalEvent(clazz = RequestCountMessage.class)
public class CountRequestProvider implements EventProvider<RequestCountMessage> {

	private static final Logger logger = LoggerFactory.getLogger(CountRequestProvider.class);

	@Inject
	private RequestCountBO requestBO;

	@Override
	public void delivery(RequestCountMessage message) {

		logger.debug("CountRequestProvider {}", message);

		requestBO.updateCount(message);
	}
}
