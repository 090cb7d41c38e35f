/*
 * Tracks mutable state for one converge pass: an up-down counter, a limit that defaults to -1, a
 * map-reduce flag, and its creation time.
 */
package com.inet.xportal.nosql.web.data;

public class ConvergeScope {

	private long timeout = System.currentTimeMillis();

	private int count = 0;
	private int limit = -1;
	private boolean reduced = false;

	public void inc() {
		count++;
	}

	public void dec() {
		count--;
	}

	public int count() {
		return count;
	}

	public int limit() {
		return limit;
	}

	public void limit(int limit) {
		this.limit = limit;
	}

	public void mapreduce(boolean reduced) {
		this.reduced = reduced;
	}

	public boolean mapreduce() {
		return reduced;
	}

	/**
	 * Returns true while the milliseconds elapsed since construction do not exceed sec.
	 */
	public boolean times(int sec) {
		return sec >= System.currentTimeMillis() - timeout;
	}
}
