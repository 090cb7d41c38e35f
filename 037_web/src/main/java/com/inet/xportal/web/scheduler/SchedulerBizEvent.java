package com.inet.xportal.web.scheduler;

import com.inet.xportal.web.event.EventMessage;

/**
 * A due run of a scheduled business: the bean it runs, its cron expression, the trigger time and
 * the Quartz job that raised it (null for a manual run).
 */
public class SchedulerBizEvent implements EventMessage {
	private static final long serialVersionUID = 1L;

	private String beanName;
	private String cronExpression;
	private long triggerTime;
	private Class<? extends SchedulerSmartJob> cloudJob;

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public long getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}

	public Class<? extends SchedulerSmartJob> getCloudJob() {
		return cloudJob;
	}

	public void setCloudJob(Class<? extends SchedulerSmartJob> cloudJob) {
		this.cloudJob = cloudJob;
	}

	@Override
	public String toString() {
		return "SchedulerBizEvent[" + beanName + ", " + cronExpression + ", " + triggerTime + "]";
	}
}
