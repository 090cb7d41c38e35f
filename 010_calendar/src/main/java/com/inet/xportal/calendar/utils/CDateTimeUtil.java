package com.inet.xportal.calendar.utils;

import com.inet.xportal.calendar.data.CDateTime;

import java.text.ParseException;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.DtStart;

/**
 * A CDateTime with the conversions to and from ical4j. dtval is always "yyyyMMdd'T'HHmmss": with a
 * trailing 'Z' for a UTC date time, with a time part of 000000 for a date (all day) value, without
 * zone for a floating one. tzid keeps the zone the value was given in.
 */
public class CDateTimeUtil extends CDateTime {

	public static CDateTimeUtil makeCalDateTime(DateProperty prop) {
		CDateTimeUtil cdt = makeCalDateTime(prop.getDate());
		if (prop.getTimeZone() != null) {
			cdt.tzid = prop.getTimeZone().getID();
		}
		return cdt;
	}

	public static CDateTimeUtil makeCalDateTime(Date date) {
		CDateTimeUtil cdt = new CDateTimeUtil();
		if (date instanceof DateTime) {
			DateTime dt = (DateTime) date;
			cdt.dateType = false;
			if (dt.getTimeZone() != null) {
				cdt.tzid = dt.getTimeZone().getID();
			}
			cdt.floatFlag = !dt.isUtc() && dt.getTimeZone() == null;
			if (cdt.floatFlag) {
				cdt.dtval = dt.toString();
			} else {
				DateTime utc = new DateTime(dt.getTime());
				utc.setUtc(true);
				cdt.dtval = utc.toString();
			}
		} else {
			cdt.dateType = true;
			cdt.floatFlag = true;
			cdt.dtval = date.toString() + "T000000";
		}
		return cdt;
	}

	public static CDateTimeUtil makeCalDateTime(CDateTime src) {
		CDateTimeUtil cdt = new CDateTimeUtil();
		cdt.dateType = src.isDateType();
		cdt.tzid = src.getTzid();
		cdt.dtval = src.getDtval();
		cdt.floatFlag = src.isFloatFlag();
		return cdt;
	}

	/**
	 * The end of a span of dur from start, of the same value type as the start.
	 */
	public static CDateTimeUtil makeDateTime(DtStart start, boolean dateType, Dur dur) {
		java.util.Date end = dur.getTime(start.getDate());
		CDateTimeUtil cdt = dateType ? makeCalDateTime(new Date(end)) : makeCalDateTime(new DateTime(end));
		if (start.getTimeZone() != null) {
			cdt.tzid = start.getTimeZone().getID();
		}
		return cdt;
	}

	public static Dur makeDuration(CDateTimeUtil start, CDateTimeUtil end) throws ParseException {
		return new Dur(start.makeDate(), end.makeDate());
	}

	public static Dur makeDuration(long start, long end) {
		return new Dur(new java.util.Date(start), new java.util.Date(end));
	}

	public CDateTime copy2CDateTime() {
		CDateTime cdt = new CDateTime();
		cdt.setDateType(dateType);
		cdt.setTzid(tzid);
		cdt.setDtval(dtval);
		cdt.setFloatFlag(floatFlag);
		return cdt;
	}

	/**
	 * The iCal text of the value: "yyyyMMdd" for a date, dtval otherwise.
	 */
	public String getDate() {
		return dateType && dtval != null && dtval.length() >= 8 ? dtval.substring(0, 8) : dtval;
	}

	public java.util.Date makeDate() throws ParseException {
		return new DateTime(dtval);
	}

	public DtStart makeDtStart() throws ParseException {
		return dateType ? new DtStart(new Date(getDate())) : new DtStart(new DateTime(dtval));
	}
}
