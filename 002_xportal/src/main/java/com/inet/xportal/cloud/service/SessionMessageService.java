/*
 * Handles session-count events by copying the configured max-age values for CSS, font, image and
 * JS resources from CloudServiceConfigBO into StaticResourceCache. A message with a count of zero
 * or less leaves the current values untouched; any positive count resets all four on every
 * delivery.
 */
package com.inet.xportal.cloud.service;

import com.inet.xportal.cloud.bo.CloudServiceConfigBO;
import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.filter.StaticResourceCache;
import com.inet.xportal.web.message.SessionCountMessage;

import javax.inject.Inject;
import javax.inject.Named;

@XPortalEvent
@Named("SessionMessageService")
public class SessionMessageService implements EventProvider<SessionCountMessage>{
	
	@Inject
	private CloudServiceConfigBO configBO;
	
	@Inject
	private StaticResourceCache resourceBO;

	@Override
	public void delivery(SessionCountMessage message) {
		if(message.getSessionCount() > 0) {
			resourceBO.setCssMaxAge(configBO.cssMaxAge());
			resourceBO.setFontMaxAge(configBO.fontMaxAge());
			resourceBO.setImageMaxAge(configBO.imageMaxAge());
			resourceBO.setJsMaxAge(configBO.jsMaxAge());
		}
	}

}
