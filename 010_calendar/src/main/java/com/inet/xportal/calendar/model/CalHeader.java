/*
 * Flat bean with no logic. The start is held twice, as lstart from RecurDTO and as the dtstart
 * value, and the end can be given either as lend or as duration text; nothing here keeps these
 * pairs consistent. Primitive fields read 0 or false when never set. Object fields read null,
 * except the two lists, which start empty.
 */
package com.inet.xportal.calendar.model;

import com.inet.xportal.calendar.data.CDateTime;
import com.inet.xportal.calendar.data.CalAlarm;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.data.CalOrganizer;
import com.inet.xportal.calendar.data.RecurDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar entry (event, to-do, journal...) stored in "calendar-header". It holds the iCalendar
 * properties MessageParser reads and MessageComposer writes; lstart/lend are the start and end in
 * epoch milliseconds, duration is the iCal DURATION text, type the CalType name.
 */
public class CalHeader extends RecurDTO {

	/**
	 * uid carries the iCalendar UID property, while uuid is a separate key. Neither is derived
	 * from the other here.
	 */
	private String uuid;
	private String uid;
	private String type;
	private String summary;
	private String description;
	private String comment;
	private String creator;
	private String fullname;
	private String firmshare;
	private String contentID;
	private CDateTime dtstart;
	/**
	 * The end in epoch milliseconds, held alongside duration. iCalendar lets a component give
	 * either DTEND or DURATION, so one of the two may be empty or 0.
	 */
	private long lend;
	private String duration;
	/**
	 * DUE, COMPLETED, CREATED and LAST-MODIFIED are held as epoch milliseconds, and 0 is also what
	 * each reads when never set. dtstamp, by contrast, keeps DTSTAMP as raw text.
	 */
	private long due;
	private long completed;
	private long created;
	private long lastmod;
	private String dtstamp;
	private int endType;
	/**
	 * EXDATE, EXRULE and RDATE are kept as unparsed text next to the rrule text inherited from
	 * RecurDTO. recurrenceId marks an entry that overrides one occurrence of a recurring series.
	 */
	private String exdate;
	private String exrule;
	private String rdate;
	private String recurrenceId;
	private CalLocation location;
	private CalOrganizer organizer;
	/**
	 * Both lists start empty, so an entry with no attendees or categories set reads an empty list
	 * rather than null.
	 */
	private List<CalAttendee> attendees = new ArrayList<CalAttendee>();
	private List<String> category = new ArrayList<String>();
	private CalAlarm alarm;
	/**
	 * An Integer rather than an int, so an absent PRIORITY (null) can be told apart from priority
	 * 0. sequence is an int and reads 0 when unset, which is the iCalendar default for SEQUENCE.
	 */
	private Integer priority;
	private int sequence;
	/**
	 * Hold the STATUS, REQUEST-STATUS, TRANSP and URL property values as text.
	 */
	private String status;
	private String rstatus;
	private String transparent;
	private String url;
	/**
	 * The TZID time zone name that applies to the entry's times.
	 */
	private String tzId;
	private String tzSpec;
	private int syscalyear;
	private boolean community;
	private boolean published;
	/**
	 * These flags default to false. fulldayEvent and noStart are not derived here from dtstart or
	 * lstart.
	 */
	private boolean fulldayEvent;
	private boolean noStart;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getFirmshare() {
		return firmshare;
	}

	public void setFirmshare(String firmshare) {
		this.firmshare = firmshare;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public CDateTime getDtstart() {
		return dtstart;
	}

	public void setDtstart(CDateTime dtstart) {
		this.dtstart = dtstart;
	}

	public long getLend() {
		return lend;
	}

	public void setLend(long lend) {
		this.lend = lend;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public long getDue() {
		return due;
	}

	public void setDue(long due) {
		this.due = due;
	}

	public long getCompleted() {
		return completed;
	}

	public void setCompleted(long completed) {
		this.completed = completed;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getLastmod() {
		return lastmod;
	}

	public void setLastmod(long lastmod) {
		this.lastmod = lastmod;
	}

	public String getDtstamp() {
		return dtstamp;
	}

	public void setDtstamp(String dtstamp) {
		this.dtstamp = dtstamp;
	}

	public int getEndType() {
		return endType;
	}

	public void setEndType(int endType) {
		this.endType = endType;
	}

	public String getExdate() {
		return exdate;
	}

	public void setExdate(String exdate) {
		this.exdate = exdate;
	}

	public String getExrule() {
		return exrule;
	}

	public void setExrule(String exrule) {
		this.exrule = exrule;
	}

	public String getRdate() {
		return rdate;
	}

	public void setRdate(String rdate) {
		this.rdate = rdate;
	}

	public String getRecurrenceId() {
		return recurrenceId;
	}

	public void setRecurrenceId(String recurrenceId) {
		this.recurrenceId = recurrenceId;
	}

	public CalLocation getLocation() {
		return location;
	}

	public void setLocation(CalLocation location) {
		this.location = location;
	}

	public CalOrganizer getOrganizer() {
		return organizer;
	}

	public void setOrganizer(CalOrganizer organizer) {
		this.organizer = organizer;
	}

	public List<CalAttendee> getAttendees() {
		return attendees;
	}

	public void setAttendees(List<CalAttendee> attendees) {
		this.attendees = attendees;
	}

	public List<String> getCategory() {
		return category;
	}

	public void setCategory(List<String> category) {
		this.category = category;
	}

	public CalAlarm getAlarm() {
		return alarm;
	}

	public void setAlarm(CalAlarm alarm) {
		this.alarm = alarm;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRstatus() {
		return rstatus;
	}

	public void setRstatus(String rstatus) {
		this.rstatus = rstatus;
	}

	public String getTransparent() {
		return transparent;
	}

	public void setTransparent(String transparent) {
		this.transparent = transparent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTzId() {
		return tzId;
	}

	public void setTzId(String tzId) {
		this.tzId = tzId;
	}

	public String getTzSpec() {
		return tzSpec;
	}

	public void setTzSpec(String tzSpec) {
		this.tzSpec = tzSpec;
	}

	public int getSyscalyear() {
		return syscalyear;
	}

	public void setSyscalyear(int syscalyear) {
		this.syscalyear = syscalyear;
	}

	public boolean isCommunity() {
		return community;
	}

	public void setCommunity(boolean community) {
		this.community = community;
	}

	public boolean isPublished() {
		return published;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public boolean isFulldayEvent() {
		return fulldayEvent;
	}

	public void setFulldayEvent(boolean fulldayEvent) {
		this.fulldayEvent = fulldayEvent;
	}

	public boolean isNoStart() {
		return noStart;
	}

	public void setNoStart(boolean noStart) {
		this.noStart = noStart;
	}

}
