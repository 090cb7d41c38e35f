package com.inet.xportal.calendar.data;

/**
 * Start, end of the recurrence and its RRULE text, as RecurUtil fills them. Times are epoch milliseconds.
 */
public class RecurDTO implements java.io.Serializable {

	private long lstart;
	private long until;
	private String rrule;

	public long getLstart() {
		return lstart;
	}

	public void setLstart(long lstart) {
		this.lstart = lstart;
	}

	public long getUntil() {
		return until;
	}

	public void setUntil(long until) {
		this.until = until;
	}

	public String getRrule() {
		return rrule;
	}

	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

}
