/*
 * Plain holder with no logic: each field keeps one ORGANIZER value as text, and nothing relates
 * emailAddress to uri or validates either.
 */
package com.inet.xportal.calendar.data;

/**
 * Organizer of a calendar entry, the ORGANIZER property and its parameters.
 */
public class CalOrganizer {

	/**
	 * The common name (CN parameter), shown as the organizer's display name.
	 */
	private String cn;
	private String emailAddress;
	/**
	 * Hold the text of the SCHEDULE-STATUS, LANGUAGE, DIR and SENT-BY parameters, in field order
	 * and unparsed.
	 */
	private String scheduleStatus;
	private String language;
	private String dir;
	private String sentBy;
	private String uri;

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getScheduleStatus() {
		return scheduleStatus;
	}

	public void setScheduleStatus(String scheduleStatus) {
		this.scheduleStatus = scheduleStatus;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getSentBy() {
		return sentBy;
	}

	public void setSentBy(String sentBy) {
		this.sentBy = sentBy;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
