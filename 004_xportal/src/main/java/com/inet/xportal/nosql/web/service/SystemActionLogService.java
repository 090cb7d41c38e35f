/*
 * Receives SystemLogMessage events and stores each one through SystemLogBO, passing the message
 * object together with its application, action and logger values.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.bo.SystemLogBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.message.SystemLogMessage;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System log handler
 *
 */
@Named("SystemActionLogService")
@XPortalEvent
public class SystemActionLogService implements EventProvider<SystemLogMessage> {
	
	/** 
	 * System Logger Object */
	private static final Logger logger = LoggerFactory.getLogger(SystemActionLogService.class);

	/**
	 * System log business object
	 * 
	 */
	@Inject
	private SystemLogBO logBO;
	
	/* (non-Javadoc)
	 * @see com.inet.xportal.web.event.EventProvider#delivery(com.inet.xportal.web.message.MessageInterface)
	 */
	@Override
	public void delivery(final SystemLogMessage message) {

		logger.debug("SystemActionLogService: {}", message.getObject());
		// A message whose object is null is still written to the debug log but is not stored.
		if(message.getObject() != null){
			logBO.addLog(message.getObject(), message.getApplication(), message.getAction(), message.getLogger());
		}
	}

}
