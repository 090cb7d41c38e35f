package com.inet.xportal.calendar.utils;

import java.io.StringReader;
import java.io.StringWriter;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.component.VTimeZone;

/**
 * VTIMEZONE definitions made from ICU's time zone data.
 */
public class TimeZoneUtils {

	/**
	 * The VTIMEZONE of the zone id, or null when ICU does not know the id.
	 */
	public static VTimeZone getVTimeZone(String id) throws Exception {
		com.ibm.icu.util.VTimeZone icuZone = com.ibm.icu.util.VTimeZone.create(id);
		if (icuZone == null) {
			return null;
		}
		StringWriter writer = new StringWriter();
		writer.write("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//iNet//TimeZoneUtils//EN\r\n");
		icuZone.write(writer);
		writer.write("END:VCALENDAR\r\n");
		Calendar calendar = new CalendarBuilder().build(new StringReader(writer.toString()));
		return (VTimeZone) calendar.getComponent(Component.VTIMEZONE);
	}
}
