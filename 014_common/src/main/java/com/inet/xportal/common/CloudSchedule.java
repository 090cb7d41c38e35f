package com.inet.xportal.common;

import com.inet.xportal.web.exception.WebOSBOException;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * A Quartz cron expression (seconds first, e.g. "0 0/15 * * * ? *") and its fire times.
 */
public class CloudSchedule {
	private final CronExpression expression;

	/**
	 * @throws WebOSBOException when the expression is not a valid cron expression
	 */
	public CloudSchedule(String expression) throws WebOSBOException {
		try {
			this.expression = new CronExpression(expression);
		} catch (ParseException | RuntimeException ex) {
			throw new WebOSBOException("Invalid cron expression: " + expression, ex);
		}
	}

	/**
	 * The first fire time (milliseconds) after the given time, or -1 when it never fires again.
	 */
	public long nextFireAfter(Date time) {
		Date next = expression.getNextValidTimeAfter(time);
		return next == null ? -1L : next.getTime();
	}

	public long nextFireAfter(long time) {
		return nextFireAfter(new Date(time));
	}
}
