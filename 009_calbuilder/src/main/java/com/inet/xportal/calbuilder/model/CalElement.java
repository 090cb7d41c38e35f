/*
 * Mutable schedule entry bean with no checks of its own: CalElementUtil fills and repairs it from
 * request values, rewrites its attendee list in place, and reads it to build search terms and
 * device messages. The recurrence values live in RecurDTO and are reached only through the
 * inherited accessors, which is why copy() goes through them. Both lists start empty, so a fresh
 * entry can be iterated at once. copy() and the list setters hand over list references rather than
 * contents.
 */
package com.inet.xportal.calbuilder.model;

import com.inet.xportal.calbuilder.data.AttendeeDTO;
import com.inet.xportal.calendar.data.RecurDTO;
import com.inet.xportal.nosql.web.data.FileMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * One schedule entry of the calendar builder ("calbuilder-element"). The day is given by year and
 * day of year, startTime/toTime are minutes of that day; type is a CalendarType name; mode 0 is a
 * draft, 1 accepted (published after review), 2 waiting review, 3 canceled, 4 rejected. A recurring
 * entry keeps lstart/until/rrule (RecurDTO).
 */
public class CalElement extends RecurDTO {

	private String uuid;
	private String organId;
	private String application;
	private String type;
	private int mode;
	private String summary;
	private String description;
	private String location;
	/**
	 * The organization the entry belongs to. CalElementUtil uses it as the organization of a
	 * default creator, and firmBuilder skips it when adding organization recipients, so the
	 * entry's own firm is not added as a recipient there.
	 */
	private String firmUUID;
	private String firmName;
	private String firmPrefix;
	private String departID;
	private String departName;
	private String contextID;
	private String path;
	private String base64Param;
	/**
	 * Year and day of year together fix the date. If either is 0 or less, attributeBuilder resets
	 * both to today; for example, a year that is set with day 0 still ends up as today's year and
	 * today's day.
	 */
	private int year;
	private int day;
	/**
	 * Minutes from midnight, so 570 is 09:30. attributeBuilder raises toTime to startTime when it
	 * is smaller, so a span of 600 to 540 becomes 600 to 600.
	 */
	private int startTime;
	private int toTime;
	/**
	 * Order matters here: updateCreator puts the creator first, and attendeeBuilder may append one
	 * RE-BUILD placeholder that holds the raw attendees JSON in alias. Utility code iterates and
	 * mutates this list directly, so it must stay non-null.
	 */
	private List<AttendeeDTO> members = new ArrayList<AttendeeDTO>();
	private List<FileMeta> attachments = new ArrayList<FileMeta>();

	/**
	 * Links the entry to the page it was made from: the page path and its base64 parameters.
	 */
	public void pageBuilder(String path, String base64Param) {
		this.path = path;
		this.base64Param = base64Param;
	}

	/**
	 * Copies every field of the other entry into this one (the lists are shared, not cloned).
	 */
	public void copy(CalElement other) {
		// RecurDTO keeps these fields private, so they are copied through its setters.
		setLstart(other.getLstart());
		setUntil(other.getUntil());
		setRrule(other.getRrule());
		this.uuid = other.uuid;
		this.organId = other.organId;
		this.application = other.application;
		this.type = other.type;
		this.mode = other.mode;
		this.summary = other.summary;
		this.description = other.description;
		this.location = other.location;
		this.firmUUID = other.firmUUID;
		this.firmName = other.firmName;
		this.firmPrefix = other.firmPrefix;
		this.departID = other.departID;
		this.departName = other.departName;
		this.contextID = other.contextID;
		this.path = other.path;
		this.base64Param = other.base64Param;
		this.year = other.year;
		this.day = other.day;
		this.startTime = other.startTime;
		this.toTime = other.toTime;
		// Both entries now share one list. Removing or adding attendees on either entry, as
		// attendeeBuilder and updateCreator do, changes the other as well.
		this.members = other.members;
		this.attachments = other.attachments;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOrganId() {
		return organId;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFirmUUID() {
		return firmUUID;
	}

	public void setFirmUUID(String firmUUID) {
		this.firmUUID = firmUUID;
	}

	public String getFirmName() {
		return firmName;
	}

	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public String getFirmPrefix() {
		return firmPrefix;
	}

	public void setFirmPrefix(String firmPrefix) {
		this.firmPrefix = firmPrefix;
	}

	public String getDepartID() {
		return departID;
	}

	public void setDepartID(String departID) {
		this.departID = departID;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBase64Param() {
		return base64Param;
	}

	public void setBase64Param(String base64Param) {
		this.base64Param = base64Param;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getToTime() {
		return toTime;
	}

	public void setToTime(int toTime) {
		this.toTime = toTime;
	}

	public List<AttendeeDTO> getMembers() {
		return members;
	}

	public void setMembers(List<AttendeeDTO> members) {
		this.members = members;
	}

	public List<FileMeta> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<FileMeta> attachments) {
		this.attachments = attachments;
	}

}
