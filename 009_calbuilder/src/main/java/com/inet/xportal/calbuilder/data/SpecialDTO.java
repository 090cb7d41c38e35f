package com.inet.xportal.calbuilder.data;

/**
 * A special day (holiday) of a firm's calendar: name, description (brief), the rule "dd/MM" or "dd/MM/L" (lunar), its day in the configured year (epoch millis) and the working state (0 = day off).
 */
public class SpecialDTO {

	private String name;
	private String brief;
	private String rule;
	private long day;
	private int workingState;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public long getDay() {
		return day;
	}

	public void setDay(long day) {
		this.day = day;
	}

	public int getWorkingState() {
		return workingState;
	}

	public void setWorkingState(int workingState) {
		this.workingState = workingState;
	}

}
