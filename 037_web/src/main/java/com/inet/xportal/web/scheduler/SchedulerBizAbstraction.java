/*
 * Base class for scheduled business beans: jobExecution turns a delivered event into a
 * SchedulerModel holding the bean name and trigger time, then passes it to the subclass's
 * execution, logging any failure rather than rethrowing it.
 */
package com.inet.xportal.web.scheduler;

import com.inet.xportal.web.model.SchedulerModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SchedulerBizAbstraction {

	protected static final Logger logger = LoggerFactory
			.getLogger(SchedulerBizAbstraction.class);

	/**
	 * Implemented by each business bean; it receives the model built by jobExecution.
	 */
	protected abstract void execution(SchedulerModel model);

	public final void jobExecution(SchedulerBizEvent event) {
		logger.debug("business {} is executing...", event.getBeanName());
		SchedulerModel model = new SchedulerModel();
		model.setBeanName(event.getBeanName());
		model.setNextTrigger(event.getTriggerTime());
		try {
			this.execution(model);
		} catch (Throwable ex) {
			logger.warn("Fail to execute {} business: {}", event.getBeanName(),
					ex);
		}
		logger.debug("business {} is done!", event.getBeanName());
	}

	/**
	 * Called by SchedulerSmartJob for models flagged as variant, before their event is pushed; it
	 * does nothing here.
	 */
	public void nextAdhocTime(SchedulerModel model) {

	}
}
