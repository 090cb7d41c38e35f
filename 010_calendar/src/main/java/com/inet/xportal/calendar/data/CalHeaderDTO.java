/*
 * Snapshots one CalHeader occurrence into mostly immutable fields, copying identity, text,
 * location, creator and visibility flags from the header. Both constructors compute the end the
 * same way: an ical4j Dur is obtained from the header, and its seconds, minutes, hours, days and
 * weeks are added one by one to a Calendar set at the occurrence start. Equality and hashing rely
 * only on uuid and start, so occurrences of one header at different times are distinct keys.
 */
package com.inet.xportal.calendar.data;

import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.calendar.utils.CDateTimeUtil;

import java.util.Calendar;
import java.util.Date;

import net.fortuna.ical4j.model.Dur;

import org.apache.shiro.util.StringUtils;

/**
 * Read-only view of one occurrence of a header. Start is the given occurrence time in epoch
 * milliseconds, and end is that start plus the header's duration (without one, the span from the
 * header's stored start to its stored end). The recurrence fields stay settable after construction.
 */
public class CalHeaderDTO {
	
	private final String uuid;
	private final long start;
	private final long end;
	private final long until;
	private final String title;
	private final String description;
	private final String timeZone;
	
	/**
	 * Recurrence settings stay mutable; the three-argument constructor leaves them null and zero
	 * until the setters fill them.
	 */
	private String rrmode;
	private int interval;
	private String wkdays;
	private String monthdays;
	
	private final boolean published;
	private final boolean community;
	private final String creator;
	private final CalLocation location;
	
	public CalHeaderDTO(CalHeader header,String timeZone,long start) {
		
		
		uuid=header.getUuid();
		title=header.getSummary();
		this.creator=header.getCreator();
		this.timeZone=timeZone;
		this.start=start;
		this.until=header.getUntil();
		this.location=header.getLocation();
		description=header.getDescription();
		
		this.published=header.isPublished();
		this.community=header.isCommunity();
		
		// The Calendar uses the JVM default time zone; the timeZone argument is only stored and
		// plays no part in computing the end.
		Calendar calendarEnd= Calendar.getInstance();
		calendarEnd.setTime(new Date(start));
		// A non-empty duration string wins; otherwise the duration is derived from the header's
		// stored start and end through CDateTimeUtil.makeDuration.
		Dur dur=StringUtils.hasLength(header.getDuration())?new Dur(header.getDuration()):CDateTimeUtil.makeDuration(header.getLstart(), header.getLend());
		
		// Example: start 10:00 with duration PT1H30M adds 0 seconds, 30 minutes, 1 hour, 0 days
		// and 0 weeks, giving an end of 11:30.
		calendarEnd.add(Calendar.SECOND, dur.getSeconds());
		calendarEnd.add(Calendar.MINUTE, dur.getMinutes());
		calendarEnd.add(Calendar.HOUR_OF_DAY, dur.getHours());
		calendarEnd.add(Calendar.DAY_OF_YEAR, dur.getDays());
		calendarEnd.add(Calendar.WEEK_OF_YEAR, dur.getWeeks());
		
		this.end=calendarEnd.getTime().getTime();
	
	
	
	}
	
	/**
	 * Same field copying and end computation as the shorter constructor, but also sets the four
	 * recurrence values from the arguments.
	 */
	public CalHeaderDTO(CalHeader header,String timeZone,long start,String rrmode,int interval,String wkdays,String monthdays){
		
		uuid=header.getUuid();
		title=header.getSummary();
		this.creator=header.getCreator();
		this.timeZone=timeZone;
		this.start=start;
		this.until=header.getUntil();
		this.location=header.getLocation();
		this.description=header.getDescription();
		this.rrmode=rrmode;
		this.interval=interval;
		this.wkdays=wkdays;
		this.monthdays=monthdays;
		
		this.published=header.isPublished();
		this.community=header.isCommunity();
		
		Calendar calendarEnd= Calendar.getInstance();
		calendarEnd.setTime(new Date(start));
		Dur dur=StringUtils.hasLength(header.getDuration())?new Dur(header.getDuration()):CDateTimeUtil.makeDuration(header.getLstart(), header.getLend());
		
		calendarEnd.add(Calendar.SECOND, dur.getSeconds());
		calendarEnd.add(Calendar.MINUTE, dur.getMinutes());
		calendarEnd.add(Calendar.HOUR_OF_DAY, dur.getHours());
		calendarEnd.add(Calendar.DAY_OF_YEAR, dur.getDays());
		calendarEnd.add(Calendar.WEEK_OF_YEAR, dur.getWeeks());
		
		this.end=calendarEnd.getTime().getTime();
		
	}
	
	/**
	 * @return the uuid
	 */
	public String getUuid(){
		return this.uuid;
	}
	
	public long getStart(){
		return this.start;
	}
	
	public long getEnd(){
		return this.end;
	}
	
	public long getUntil(){
		
		return this.until;
	}
	
	
	public String getTitle(){
		return this.title;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getTimeZone(){
		return this.timeZone;
	}
	
	public String getCreator(){
		return this.creator;
	}
	
	public CalLocation getLocation(){
		return this.location;
	}
	
	public boolean isPublished(){
		
		return this.published;
		
	}
	
	
	public boolean isCommunity(){
		
		return this.community;
		
	}
	
	
	public String getRrmode() {
		return this.rrmode;
	}

	
	public void setRrmode(String rrmode) {
		this.rrmode = rrmode;
	}

	
	public int getInterval() {
		return this.interval;
	}

	
	public void setInterval(int interval) {
		this.interval = interval;
	}

	
	public String getWkdays() {
		return this.wkdays;
	}

	public void setWkdays(String wkdays) {
		this.wkdays = wkdays;
	}

	
	public String getMonthdays() {
		return this.monthdays;
	}

	
	public void setMonthdays(String monthdays) {
		this.monthdays = monthdays;
	}

	@Override
	public int hashCode() {
		int result = (uuid == null) ? 0 : uuid.hashCode();
		// Folds the 64-bit start into an int by XORing its high and low halves, matching the
		// uuid-plus-start rule in equals.
		result = 31 * result + (int) (start ^ (start >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		} else if(o instanceof CalHeaderDTO) {
			CalHeaderDTO header = (CalHeaderDTO) o;
			// Two views match only when they share the header uuid and the exact same occurrence
			// start in milliseconds.
			return header.uuid.equals(this.uuid) && header.start==this.start;
		} else
			return false;
		
		
	}
	
	
	
	
	

}
