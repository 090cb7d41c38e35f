/*
 * Event handler for SchedulerBizEvent: it finds the business bean registered under the event's
 * bean name through SchedulerManager and the web context, then runs it with jobExecution. Events
 * with no bean name, or with no matching bean, are dropped with a warning.
 */
package com.inet.xportal.web.scheduler.service;

import com.inet.xportal.web.annotation.XPortalEvent;
import com.inet.xportal.web.cache.SchedulerManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.event.EventProvider;
import com.inet.xportal.web.scheduler.SchedulerBizAbstraction;
import com.inet.xportal.web.scheduler.SchedulerBizEvent;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("CloudSchedulerBusinessService")
@XPortalEvent
public class CloudSchedulerBusinessService implements
		EventProvider<SchedulerBizEvent> {

	/**
	 * The logger is named after SchedulerBizEvent, so this handler's output appears under that
	 * class's category.
	 */
	private final Logger logger = LoggerFactory
			.getLogger(SchedulerBizEvent.class);

	@Override
	public void delivery(final SchedulerBizEvent evt) {

		logger.debug("CloudSchedulerBusinessService : {}", evt);
		if (evt == null) {
			return;
		}

		if (!StringUtils.hasLength(evt.getBeanName())) {
			logger.warn("There is no bean name or class type of business.");
			return;
		}

		// getItem's result is used directly, so the bean name must be registered in
		// SchedulerManager.
		SchedulerBizAbstraction bean = WebContext.INSTANCE.cache().getBean(
				SchedulerManager.INSTANCE.scheduler().getItem(evt.getBeanName()).getBeanClass());

		if (bean == null) {
			logger.warn("There is no bean {} found in this context.",
					evt.getBeanName());
			return;
		}

		bean.jobExecution(evt);
	}
}
