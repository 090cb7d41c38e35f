/*
 * Handles the calendar/composer request by building a new event header from the bound model and
 * request parameters, then saving it through the factory service's calendarCreate. It resolves the
 * time zone, sets creator and firm from the session, parses alarm, attendee, organizer and
 * category parameters, and fixes the start, end and duration. All-day events get a whole-day
 * duration. Other events get an end of at least one hour after the start when none is usable.
 * Recurrence and a location id are added last, and the saved header is returned as JSON.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.TimeZoneFactory;
import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.data.CalAlarm;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.data.CalOrganizer;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.calendar.utils.CDateTimeUtil;
import com.inet.xportal.calendar.utils.CalUtil;
import com.inet.xportal.calendar.utils.RecurUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Named;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.TimeZone;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("calendarcomposer")
@XPortalDataService(
		roles={"$community"},
		description="Caldav service")
@XPortalPageRequest(
		uri="calendar/composer",
		inherit=true,
		transaction=true,
		result="json-xstream")
public class CalComposerDataservice extends DataServiceMarker {
	
	private static final Logger logger = LoggerFactory.getLogger(CalComposerDataservice.class);
	
	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		
		// The header comes pre-filled from request fields; the steps below overwrite or complete
		// it.
		final CalHeader calHeader = action.getModel(CalHeader.class);
    	
		TimeZone timeZone = null;
		
		if ( StringUtils.hasLength(calHeader.getTzId()) ) {
			
			timeZone = TimeZoneFactory.INSTANCE.factory().getTimeZone(calHeader.getTzId());
		}
		// An unknown or missing zone id falls back to the default zone. That id is written back so
		// the header stores the zone actually used.
		if ( timeZone == null ) {
			
			timeZone = TimeZoneFactory.INSTANCE.factory().getDefaultTimeZone();
			calHeader.setTzId(timeZone.getID());
		}
		
		logger.debug("Timezone ID {} has value {}", calHeader.getTzId(), timeZone);
    	
		// Creator, display name and firm share always come from the session and action, replacing
		// any values sent in the request.
		calHeader.setCreator(SecurityUtil.getPrincipal());
		calHeader.setFullname(SecurityUtil.getAlias());
		calHeader.setFirmshare( action.getFirmPrefix() );
		
		// set the calendar alarm.
		
		String _alarmBrief = XParamUtils.getString("alarmBrief", parameters);
		// An alarm is added only when a brief is given. Repeat defaults to 0, trigger to -15 and
		// duration to 15 when those parameters are absent.
		if (StringUtils.hasLength(_alarmBrief)) {

			CalAlarm alarmVo = new CalAlarm();
			alarmVo.setDescription(_alarmBrief);
			alarmVo.setRepeat(XParamUtils.getInteger("alarmRepeat", parameters, 0));
			alarmVo.setTrigger(XParamUtils.getInteger("alarmTrigger", parameters, -15));
			alarmVo.setDuration(XParamUtils.getInteger("alarmDuration", parameters, 15));
			calHeader.setAlarm(alarmVo);
		}
		
		String _attendees = XParamUtils.getString("members", parameters);
		if (StringUtils.hasLength(_attendees)) {

			// Each comma-separated member is "email:name", split at the first colon; for "id:Ann
			// Lee", the email is id and the name is Ann Lee. An entry with no colon, or one that
			// starts with a colon (idx 0), is used whole as both email and name.
			for (String _att : _attendees.split(",")) {

				CalAttendee attendeeVo = new CalAttendee();

				int _idx = _att.indexOf(":");
				if (_idx > 0) {
					attendeeVo.setCn(_att.substring(_idx + 1));
					attendeeVo.setEmailAddress(_att.substring(0, _idx));
				} else {
					attendeeVo.setCn(_att);
					attendeeVo.setEmailAddress(_att);
				}
				attendeeVo.setUri("mailto:" + attendeeVo.getEmailAddress());

				calHeader.getAttendees().add(attendeeVo);
			}
		}
		
		String _organizer = XParamUtils.getString("chairman", parameters);
		// The chairman parameter uses the same "email:name" format and becomes the single
		// organizer.
		if ( StringUtils.hasLength(_organizer) ) {
			
			CalOrganizer organizerVo = new CalOrganizer();
			
			int _idx = _organizer.indexOf(":");
			if (_idx > 0) {
				
				organizerVo.setCn(_organizer.substring(_idx+1));
				organizerVo.setEmailAddress(_organizer.substring(0, _idx));
			}
			else {
				organizerVo.setCn(_organizer);
				organizerVo.setEmailAddress(_organizer);
			}
			organizerVo.setUri("mailto:"+organizerVo.getEmailAddress());
			calHeader.setOrganizer(organizerVo);
		}
		
		final String categories = XParamUtils.getString("categories", parameters);
		if ( StringUtils.hasLength(categories) ) {
			
			calHeader.setCategory(CollectionUtils.asList(categories.split(",")));
		}
		
		Calendar _cal = Calendar.getInstance();
		
		// The start is the startdate parameter, or the current time if absent; a positive lstart
		// from the model takes precedence over both.
		long startDate = XParamUtils.getLong("startdate", parameters, _cal.getTime().getTime());
		if (calHeader.getLstart() > 0L) {
			
			startDate = calHeader.getLstart();
		}
		
		// lstart is cleared once its value is taken; the start is stored as dtstart built in the
		// resolved time zone. If that conversion fails, it is only logged and dtstart stays unset.
		calHeader.setLstart(0L);
		
		try { calHeader.setDtstart(CDateTimeUtil.makeCalDateTime(CalUtil.dateTimeMaker(startDate, timeZone)).copy2CDateTime()); } 
		catch (Throwable e) {
			logger.warn("CalendarException", e);
		}
		
		// Any value other than TRANSPARENT, including null, becomes OPAQUE.
		if ("TRANSPARENT".equalsIgnoreCase(calHeader.getTransparent())) {
			
			calHeader.setTransparent("TRANSPARENT");
		} 
		else {
			calHeader.setTransparent("OPAQUE");
		}

		// An end that is unset or earlier than the start is replaced by the enddate parameter,
		// which defaults to 0 when absent.
		if (calHeader.getLend() <= 0L || calHeader.getLend() < startDate) { 
			
			calHeader.setLend(XParamUtils.getLong("enddate", parameters, 0L));
		}
		
		if ( calHeader.isFulldayEvent() ) {
			
			Calendar _sCal = Calendar.getInstance();
			_sCal.setTime(new net.fortuna.ical4j.model.Date(startDate));
			
			Calendar _eCal = Calendar.getInstance();
			_eCal.setTime(new net.fortuna.ical4j.model.Date(calHeader.getLend()));

			long durationDay = 0L;
			if (!_sCal.after(_eCal)) {
				// move close to the end date first, then count the remaining days one by one.
				long skip = _eCal.getTimeInMillis() / 86400000L - _sCal.getTimeInMillis() / 86400000L - 3L;
				while (skip > 0L) {
					// Calendar.add takes an int, so very large jumps are applied in chunks of at
					// most Integer.MAX_VALUE days.
					int step = (int) Math.min(skip, (long) Integer.MAX_VALUE);
					_sCal.add(Calendar.DAY_OF_YEAR, step);
					durationDay += step;
					skip -= step;
				}
			}
			// Days are counted inclusively. A start and end at the same time of day on the 1st and
			// the 3rd give three passes and P3D; an end before the start gives P0D.
			while (_sCal.equals(_eCal) || _sCal.before(_eCal)) {
				_sCal.add(Calendar.DAY_OF_YEAR, 1);
				durationDay++;
			}
			calHeader.setDuration(String.format("P%dD", durationDay));
		}
		else {
			
			// A missing or too-early end becomes one hour after startDate.
			if (calHeader.getLend() <= 0L || calHeader.getLend() < startDate) {
				
				_cal.setTimeInMillis(startDate);
				_cal.add(Calendar.HOUR_OF_DAY, 1);
				calHeader.setLend(_cal.getTime().getTime());
			}
			// The duration is derived from start and end. If it cannot be built, the failure is
			// logged and the duration keeps its previous value.
			try { calHeader.setDuration(CDateTimeUtil.makeDuration(startDate, calHeader.getLend()).toString()); }
			catch (Throwable e) {
				logger.debug("CalendarException: {}", e);
			}
		}
		
		// Recurrence rules are read from the request parameters into the header before it is
		// saved.
		RecurUtil.recurBuilder(calHeader, parameters);
		
		final String locationId = XParamUtils.getString("locID", parameters);
		// Only the location id is set here; calendarCreate swaps it for the stored location when
		// the id is valid and found.
		if ( StringUtils.hasLength(locationId) ) {
			
			CalLocation location = new CalLocation();
			location.setAddress(locationId);
			
			calHeader.setLocation(location);
		}
		
		// On failure, calendarCreate returns an empty header instead of throwing, and that empty
		// header is what gets returned as JSON.
		final CalHeader returnCal = CaldFactoryManager.INSTANCE.service()
			.calendarCreate(calHeader, SecurityUtil.getPrincipal(), action.getSiteID(), action.getMultilangual());
		
		//
		// we catch any internal error but don't throw the exception.
		return new ObjectWebDataservice(returnCal);
	}

}
