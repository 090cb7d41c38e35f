/*
 * Plain data holder for a scheduled job: bean name and class, a cron expression, timing values,
 * status flags and a JSON parameter object. It holds no logic. Numeric fields start at 0, except
 * startAt, and the flags start false. parameter starts as an empty JSONObject, so getParameter is
 * non-null unless setParameter was given null.
 */
package com.inet.xportal.web.model;

import net.sf.json.JSONObject;

public class SchedulerModel {
	private String uuid;
	private String beanName;
	private String beanClass;
	private String cronExpression;
	private long processing = 0;
	private long nextTrigger = 0;
	/**
	 * Defaults to -1, unlike the other numeric fields, which start at 0.
	 */
	private int startAt = -1;
	private boolean overdue = false;
	private boolean cluster = false;
	private boolean variant = false;
	/**
	 * getParameter hands out this same object, so changes made through it alter the model.
	 * setParameter replaces the reference.
	 */
	private JSONObject parameter = new JSONObject();
	private boolean expired = false;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getBeanClass() {
		return beanClass;
	}

	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public long getProcessing() {
		return processing;
	}

	public void setProcessing(long processing) {
		this.processing = processing;
	}

	public long getNextTrigger() {
		return nextTrigger;
	}

	public void setNextTrigger(long nextTrigger) {
		this.nextTrigger = nextTrigger;
	}

	public int getStartAt() {
		return startAt;
	}

	public void setStartAt(int startAt) {
		this.startAt = startAt;
	}

	public boolean isOverdue() {
		return overdue;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}

	public boolean isCluster() {
		return cluster;
	}

	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	public boolean isVariant() {
		return variant;
	}

	public void setVariant(boolean variant) {
		this.variant = variant;
	}

	public JSONObject getParameter() {
		return parameter;
	}

	public void setParameter(JSONObject parameter) {
		this.parameter = parameter;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

}
