/*
 * Keeps one smart-scheduler job and trigger in Quartz and moves it to a new fire time.
 * nextScheduler broadcasts the request to the cluster and then schedules locally, while broadcast
 * receives peers' requests and schedules them with the cluster flag set, which SchedulerSmartJob
 * uses to filter models. Each schedule removes the old trigger and job under fixed keys, records
 * the fire time in SmartScheduler, and registers a fresh job. A request is ignored when no
 * scheduler started or when an earlier or equal positive fire time is already pending.
 */
package com.inet.xportal.web.scheduler.service;

import com.inet.xportal.web.cluster.ClusterMessage;
import com.inet.xportal.web.cluster.MessageBroadcaster;
import com.inet.xportal.web.interfaces.BroadcastInvoke;
import com.inet.xportal.web.scheduler.SchedulerMessage;
import com.inet.xportal.web.scheduler.SchedulerSmartJob;
import com.inet.xportal.web.scheduler.SmartScheduler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Named("CloudSchedulerBusinessBO")
public class CloudSchedulerBusinessBO implements BroadcastInvoke {

	private static final Logger logger = LoggerFactory
			.getLogger(CloudSchedulerBusinessBO.class);

	/**
	 * Fixed job and trigger names built from these prefixes make each new schedule replace the
	 * previous one rather than add another.
	 */
	private static String JOB_PREFIX = "JOB:";

	private static String TRIGGER_PREFIX = "TRIGGER:";

	@Inject
	private SmartScheduler scheduler;

	private Scheduler getScheduler() {
		return this.scheduler.getScheduler();
	}

	public long getTriggerTime() {
		return this.scheduler.getTriggerTime();
	}

	public synchronized void setTriggerTime(final long triggerTime) {
		this.scheduler.setTriggerTime(triggerTime);
	}

	// =============== Scheduler task exection==========================
	public boolean nextScheduler(
			final Class<? extends SchedulerSmartJob> cloudJob,
			final long triggerTime) {
		logger.debug("nextScheduler at : {}", triggerTime);

		// Checked before broadcasting, so a request that would be refused locally is not sent to
		// peers either.
		if (noSchedulerAvaliable(triggerTime))
			return false;

		MessageBroadcaster.INSTANCE.broadcast(new ClusterMessage<>(
				CloudSchedulerBusinessBO.class, new SchedulerMessage(cloudJob,
						triggerTime)));

		return jobExecution(cloudJob, triggerTime, false);
	}

	private synchronized boolean jobExecution(
			final Class<? extends SchedulerSmartJob> cloudJob,
			final long triggerTime, final boolean isCluster) {
		// Repeated inside the synchronized method because broadcast calls come straight here, and
		// another thread may have recorded an earlier time in the meantime.
		if (noSchedulerAvaliable(triggerTime))
			return false;

		// clean current scheduler
		logger.debug("un-schedule current trigger");
		try {
			// Failures are only logged, so that scheduling still goes ahead when there is nothing
			// to remove.
			this.getScheduler().unscheduleJob(
					TriggerKey.triggerKey(TRIGGER_PREFIX
							+ "SmartSchedulerTrigger", TRIGGER_PREFIX
							+ "SmartSchedulerGroup"));
		} catch (Throwable ex) {
			logger.debug("Un-Schdeule fail : {}", ex);
		}

		logger.debug("delete job");
		try {
			this.getScheduler().deleteJob(
					JobKey.jobKey(JOB_PREFIX + "SmartSchedulerJob", JOB_PREFIX
							+ "SmartSchedulerGroup"));
		} catch (Throwable ex) {
			logger.debug("Job delete fail : {}", ex);
		}
		// build a job
		this.setTriggerTime(triggerTime);
		// SchedulerSmartJob.execute reads these three keys back from the job data map.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cluster", isCluster);
		params.put("cloudJob", cloudJob);
		params.put("triggerTime", triggerTime);
		JobDetail job = JobBuilder
				.newJob(cloudJob)
				.withIdentity(JOB_PREFIX + "SmartSchedulerJob",
						JOB_PREFIX + "SmartSchedulerGroup")
				.setJobData(new JobDataMap(params)).build();

		// Trigger the job at triggerTime, or right now if that time has passed
		TriggerBuilder<Trigger> triggerBuilder = TriggerBuilder
				.newTrigger()
				.withIdentity(TRIGGER_PREFIX + "SmartSchedulerTrigger",
						TRIGGER_PREFIX + "SmartSchedulerGroup");

		if (triggerTime >= System.currentTimeMillis())
			logger.debug("Start at : {}", new Date(triggerTime));
		else
			logger.debug("Start right now ..");

		Trigger trigger = triggerTime >= System.currentTimeMillis() ? triggerBuilder
				.startAt(new Date(triggerTime)).build() : triggerBuilder
				.startNow().build();

		// Tell quartz to schedule the job using our trigger
		try {
			logger.debug("Schedule job into shceduler server and started at: {}",
					trigger.getStartTime());
			this.getScheduler().scheduleJob(job, trigger);
			logger.debug("Job start is needed");
			return true;
		} catch (Throwable ex) {
			logger.debug("Schedule job fail: {}", ex);
			return false;
		}
	}

	@Override
	public void broadcast(final Object sub) {
		// Messages of any other type are ignored.
		if (sub == null || !(sub instanceof SchedulerMessage)) {
			return;
		}
		SchedulerMessage vo = (SchedulerMessage) sub;

		this.jobExecution(vo.getCloudJob(), vo.getTriggerTime(), true);
	}

	/**
	 * True when Quartz is not running, or when a positive fire time is pending that is not later
	 * than the requested one. For example, with 1000 pending, a request for 1000 or 1500 is
	 * refused and a request for 800 is accepted. A request of 0, or a pending value of 0 or -1,
	 * never blocks.
	 */
	private boolean noSchedulerAvaliable(final long triggerTime) {
		return this.getScheduler() == null
				|| (this.getTriggerTime() > 0
						&& triggerTime > 0 && this.getTriggerTime() <= triggerTime
				);
	}
}
