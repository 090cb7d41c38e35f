/*
 * Quartz job run when the single smart-scheduler trigger fires. It clears the pending trigger time
 * and asks businessTrigger for the models to run, passing the stored trigger time. It then pushes
 * one SchedulerBizEvent per model through PushEventBO. Finally it calls nextJobTrigger so that a
 * subclass can place the next run. The base businessTrigger returns null and nextJobTrigger is
 * empty, so subclasses supply both; nextTriggerTime helps them derive a model's next fire time
 * from its cron expression.
 */
package com.inet.xportal.web.scheduler;

import com.inet.xportal.common.CloudSchedule;
import com.inet.xportal.web.bo.PushEventBO;
import com.inet.xportal.web.cache.SchedulerManager;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.model.SchedulerModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.shiro.util.CollectionUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerSmartJob implements Job {

	protected static final Logger logger = LoggerFactory
			.getLogger(SchedulerSmartJob.class);

	protected final long nextTrigger(final String expr, final Date start)
			throws WebOSBOException {
		return new CloudSchedule(expr).nextFireAfter(start);
	}

	protected final long nextTrigger(final String expr,
			final long triggerTime) throws WebOSBOException {
		return new CloudSchedule(expr).nextFireAfter(triggerTime);
	}

	/**
	 * Subclasses return the models to run; a null or empty result means nothing is pushed.
	 */
	protected List<SchedulerModel> businessTrigger(final long lastTriggerTime)
			throws WebOSBOException {
		return null;
	}

	/**
	 * Runs at the end of every execute, even when no model was pushed.
	 */
	protected void nextJobTrigger() {

	}

	protected final void nextTriggerTime(SchedulerModel m,
			final long triggerTime) {

		long nextTime = triggerTime;
		// A zero time means the next fire is computed from now. If the model's startAt hour is
		// still ahead today, it is computed from that hour instead, capped at 23. For example,
		// with startAt 20 at 14:30 the base becomes 20:00:00.001 today, while with startAt 9 at
		// 14:30 it stays at the current time.
		if (nextTime == 0) {
			Calendar calendar = Calendar.getInstance();
			if (m.getStartAt() >= 0 && m.getStartAt() > calendar.get(Calendar.HOUR_OF_DAY)) {
				calendar.set(Calendar.HOUR_OF_DAY, Math.min(m.getStartAt(), 23));
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 1);
			}
			nextTime = calendar.getTimeInMillis();
		}
		m.setNextTrigger(nextTrigger(m.getCronExpression(), nextTime));
	}

	@Override
	public final void execute(final JobExecutionContext context)
			throws JobExecutionException {

		SmartScheduler scheduler = WebContext.INSTANCE.cache()
				.getBean(SmartScheduler.class);
		logger.debug("SchedulerSmartJob reset time of triger {}", scheduler);
		if (scheduler != null) {
			// Setting -1 lifts the guard in CloudSchedulerBusinessBO, which only refuses requests
			// while a positive time is pending, so a new schedule can be placed.
			scheduler.setTriggerTime(-1L);
		}

		final JobDataMap map = context.getJobDetail().getJobDataMap();

		logger.debug("SchedulerSmartJob: {}", map);
		long triggerTime = map.getLong("triggerTime");
		boolean isCluster = map.getBoolean("cluster");
		List<SchedulerModel> models = businessTrigger(triggerTime);

		if (!CollectionUtils.isEmpty(models)) {
			@SuppressWarnings("unchecked")
			Class<? extends SchedulerSmartJob> cloudJob = (Class<? extends SchedulerSmartJob>) map
					.get("cloudJob");

			PushEventBO pushService = WebContext.INSTANCE.cache().getBean(
					PushEventBO.class);

			if (pushService != null) {
				for (SchedulerModel m : models) {
					// On a node where the job came from a cluster broadcast, only models marked as
					// cluster run; non-cluster models run only where the job was scheduled
					// locally.
					if (!m.isCluster() && isCluster) {
						continue;
					}
					SchedulerBizEvent event = new SchedulerBizEvent();
					event.setCronExpression(m.getCronExpression());
					event.setBeanName(m.getBeanName());
					event.setTriggerTime(m.getNextTrigger());
					event.setCloudJob(cloudJob);
					
					if (m.isVariant()) {
						
						// The bean class is looked up by the model's name in SchedulerManager, so
						// that name must be registered there.
						SchedulerBizAbstraction bean = WebContext.INSTANCE.cache().getBean(
								SchedulerManager.INSTANCE.scheduler().getItem(m.getBeanName()).getBeanClass());
						
						if(bean != null){
							bean.nextAdhocTime(m);
						}
					}
					
					logger.debug("Start business : {}", m.getBeanName());
					pushService.message(event);
				}
			}
		}

		nextJobTrigger();
	}
}
