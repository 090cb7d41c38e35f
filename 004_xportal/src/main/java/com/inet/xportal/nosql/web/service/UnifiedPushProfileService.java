/*
 * Event handler that forwards a user's full name to the push service profile through
 * PushMessageAPI.updateProfile.
 */
package com.inet.xportal.nosql.web.service;

import com.inet.xportal.nosql.web.message.UnifiedPushProfileMessage;
import com.inet.xportal.unifiedpush.api.PushMessageAPI;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("UnifiedPushProfileService")
@XPortalEvent(clazz = UnifiedPushProfileMessage.class)
public class UnifiedPushProfileService implements EventProvider<UnifiedPushProfileMessage> {

	private static final Logger logger = LoggerFactory.getLogger(UnifiedPushProfileService.class);

	@Inject
	private PushMessageAPI pushBO;

	@Override
	public void delivery(UnifiedPushProfileMessage message) {

		// Nothing is sent unless the message is non-null and both the user id and the full name
		// are non-empty.
		if (message != null && StringUtils.hasLength(message.getUserID()) && StringUtils.hasLength(message.getFullName())) {

			logger.debug("Update user {} profile : {}", message.getUserID(), message.getFullName());

			try {
				pushBO.updateProfile(message.getUserID(), message.getFullName());
			} catch (Throwable t) {
				// A failed update is only logged as a warning; the event is not retried here.
				logger.warn("Update fail : {}", t);
			}
		}
	}
}
