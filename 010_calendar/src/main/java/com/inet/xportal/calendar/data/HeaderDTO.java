/*
 * Builds a CalHeader subclass from an existing header by copying its properties through the
 * inherited setters, then adds a computed end and recurrence details. The end is the start plus
 * the header's duration when one is set, otherwise the header's stored end. The recurrence rule
 * string is parsed with ical4j, and its frequency, interval and day lists are kept as text.
 */
package com.inet.xportal.calendar.data;

import com.inet.xportal.calendar.model.CalHeader;

import java.util.Calendar;
import java.util.Date;

import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.property.RRule;

import org.apache.shiro.util.StringUtils;

public class HeaderDTO extends CalHeader {
	
	
	private String rrmode;
	private int interval;
	private String wkdays;
	private String monthdays;
	
	public HeaderDTO(CalHeader header){
		
		// A null header returns early, leaving the object as the CalHeader constructor built it
		// and the recurrence fields null or zero.
		if(header == null) {
			return;
		}
		
		setAlarm(header.getAlarm());
		setAttendees( header.getAttendees());
		setCategory( header.getCategory());
		setComment(header.getComment());
		setCommunity( header.isCommunity());
		setCompleted(header.getCompleted());
		setContentID( header.getContentID());
		setCreated( header.getCreated());
		setCreator(header.getCreator());
		setFullname( header.getFullname());
		setDescription( header.getDescription());
		setDtstamp(header.getDtstamp());
		setDtstart(header.getDtstart());
		setDue( header.getDue());
		setDuration( header.getDuration());
		setEndType(header.getEndType());
		setExdate( header.getExdate());
		setExrule( header.getExrule());
		setFirmshare( header.getFirmshare());
		setFulldayEvent( header.isFulldayEvent());
		setLastmod( header.getLastmod());
		setUntil(header.getUntil());
		setLocation( header.getLocation());
		setLstart( header.getLstart());
		setNoStart( header.isNoStart());
		setOrganizer( header.getOrganizer());
		setUuid( header.getUuid());
		setUid( header.getUid());
		setTzSpec( header.getTzSpec());
		setTzId(header.getTzId());
		setType( header.getType());
		setTransparent( header.getTransparent());
		setSyscalyear( header.getSyscalyear());
		setSummary( header.getSummary());
		setStatus( header.getStatus());
		setSequence( header.getSequence());
		setRstatus( header.getRstatus());
		setRrule( header.getRrule());
		setRecurrenceId( header.getRecurrenceId());
		setPriority( header.getPriority());
		setPublished( header.isPublished());
		
		
		// Example: lstart at 09:00 with duration P1DT2H adds 2 hours and 1 day, so lend becomes
		// 11:00 on the next day, in the JVM default zone.
		if(StringUtils.hasLength(header.getDuration())){
			Calendar calendarStartEnd= Calendar.getInstance();
			calendarStartEnd.setTime(new Date(header.getLstart()));
			Dur dur=new Dur(header.getDuration());
			calendarStartEnd.add(Calendar.SECOND, dur.getSeconds());
			calendarStartEnd.add(Calendar.MINUTE,dur.getMinutes());
			calendarStartEnd.add(Calendar.HOUR_OF_DAY,dur.getHours());
			calendarStartEnd.add(Calendar.DAY_OF_YEAR,dur.getDays());
			calendarStartEnd.add(Calendar.WEEK_OF_YEAR, dur.getWeeks());
		
			setLend(calendarStartEnd.getTime().getTime());
			
		}else
			setLend(header.getLend());
		
		// Reads the rule through getRrule(), so it depends on the setRrule copy above having run
		// first.
		if(StringUtils.hasLength(getRrule())){
			// Any Throwable from parsing or reading the rule is swallowed; setters already run
			// keep their values, so a late failure can leave rrmode set while the later fields
			// stay unset.
			try{
				RRule rule= new RRule(getRrule());
				setRrmode(rule.getRecur().getFrequency());
				setInterval(rule.getRecur().getInterval());
				// Day lists are stored as their toString text, not as structured values.
				setWkdays(rule.getRecur().getDayList().toString());
				setMonthdays(rule.getRecur().getMonthDayList().toString());
			}catch(Throwable ignore){
			}
			
		}
		
	}

	/**
	 * @return the rrmode
	 */
	public String getRrmode() {
		return this.rrmode;
	}

	/**
	 * @param rrmode the rrmode to set
	 */
	public void setRrmode(String rrmode) {
		this.rrmode = rrmode;
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
		return this.interval;
	}

	/**
	 * @param interval the interval to set
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @return the wkdays
	 */
	public String getWkdays() {
		return this.wkdays;
	}

	/**
	 * @param wkdays the wkdays to set
	 */
	public void setWkdays(String wkdays) {
		this.wkdays = wkdays;
	}

	/**
	 * @return the monthdays
	 */
	public String getMonthdays() {
		return this.monthdays;
	}

	/**
	 * @param monthdays the monthdays to set
	 */
	public void setMonthdays(String monthdays) {
		this.monthdays = monthdays;
	}
	
	

}
