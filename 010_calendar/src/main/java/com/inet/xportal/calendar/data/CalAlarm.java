package com.inet.xportal.calendar.data;

/**
 * Alarm of a calendar entry. Trigger and duration are in minutes, repeat is the repeat count.
 */
public class CalAlarm {

	private String description;
	private int trigger;
	private int duration;
	private int repeat;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTrigger() {
		return trigger;
	}

	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

}
