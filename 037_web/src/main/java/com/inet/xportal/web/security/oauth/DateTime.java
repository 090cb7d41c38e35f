/*
 * Wraps a java.util.Date as an immutable, serializable value. The arithmetic methods return new
 * instances instead of changing the wrapped date, and asDate hands out a fresh Date so callers
 * cannot alter the internal one. Equality and hash follow the millisecond instant.
 */
package com.inet.xportal.web.security.oauth;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Immutable date time.
 */
public final class DateTime implements Serializable {

	private static final long serialVersionUID = -7205786008725344280L;

	private final Date time;

	public DateTime(Date time) {
		this.time = time;
	}

	public DateTime(Long time) {
		this.time = new Date(time);
	}

	/**
	 * Captures the current time at construction.
	 */
	public DateTime() {
		this.time = new Date();
	}

	public boolean after(DateTime dateTime) {
		return time.after(dateTime.asDate());
	}

	public boolean before(DateTime dateTime) {
		return time.before(dateTime.asDate());
	}

	/**
	 * Seconds are scaled to milliseconds, so plusSeconds(90) moves the instant forward by 90000
	 * ms.
	 */
	public DateTime plusSeconds(long seconds) {
		return new DateTime(new Date(time.getTime() + (seconds * 1000)));
	}

	public DateTime minusSeconds(long seconds) {
		return new DateTime(new Date(time.getTime() - (seconds * 1000)));
	}

	@Override
	public String toString() {
		return "DateTime{" + time + '}';
	}

	public Date asDate() {
		return new Date(time.getTime());
	}

	public Long timestamp() {
		return time.getTime();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		DateTime dateTime = (DateTime) o;
		return Objects.equals(time, dateTime.time);
	}

	@Override
	public int hashCode() {
		return Objects.hash(time);
	}

}
