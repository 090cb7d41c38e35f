/*
 * Converts the application's alarm, organizer, attendee and attachment data objects to iCal4j
 * properties and components and back again, and adds helpers for parameters, dates, recurrence
 * rules and writing a calendar to a stream. The builders copy only non-empty strings into
 * iCalendar parameters, and the readers look each parameter up by its iCalendar name through
 * getOptStr, leaving null where it is absent. The class holds no state, so every method is an
 * independent static call. Among the recurrence helpers, the set* methods mutate a Recur in place,
 * and getEndDate works out a window and then asks getRange for the occurrences inside it.
 */
package com.inet.xportal.calendar.utils;

import com.inet.xportal.calendar.CalendarException;
import com.inet.xportal.calendar.TimeZoneFactory;
import com.inet.xportal.calendar.data.CalAlarm;
import com.inet.xportal.calendar.data.CalAttachment;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.data.CalOrganizer;

import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.ParameterList;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.parameter.AltRep;
import net.fortuna.ical4j.model.parameter.Cn;
import net.fortuna.ical4j.model.parameter.CuType;
import net.fortuna.ical4j.model.parameter.DelegatedFrom;
import net.fortuna.ical4j.model.parameter.DelegatedTo;
import net.fortuna.ical4j.model.parameter.Dir;
import net.fortuna.ical4j.model.parameter.Encoding;
import net.fortuna.ical4j.model.parameter.FmtType;
import net.fortuna.ical4j.model.parameter.Language;
import net.fortuna.ical4j.model.parameter.Member;
import net.fortuna.ical4j.model.parameter.PartStat;
import net.fortuna.ical4j.model.parameter.Role;
import net.fortuna.ical4j.model.parameter.Rsvp;
import net.fortuna.ical4j.model.parameter.ScheduleStatus;
import net.fortuna.ical4j.model.parameter.SentBy;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Action;
import net.fortuna.ical4j.model.property.Attach;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Repeat;
import net.fortuna.ical4j.model.property.Trigger;

import org.apache.shiro.util.StringUtils;

/**
 * 
 *         Static utility methods for iCal4j.
 *
 */
public abstract class CalUtil {

    /**
     * Serializes the whole calendar into the caller's stream with validation switched off, so
     * output is written even if the calendar breaks iCal4j's validation rules; the stream is not
     * closed here.
     */
    public static void icsFileBuilder(net.fortuna.ical4j.model.Calendar iCal, OutputStream out) throws Throwable {
        CalendarOutputter outputter = new CalendarOutputter();
        outputter.setValidating(false);

        outputter.output(iCal, out);
    }

    /**
     * Reads the LANGUAGE parameter and returns null when it is absent; unlike getParameterVal,
     * this assumes the property's parameter list is non-null.
     */
    public static String getLang(Property prop) {
        Parameter p = prop.getParameters().getParameter("LANGUAGE");
        if (p == null) return null;
        return p.getValue();
    }
    /**
     * Same lookup as getLang, for the VVENUE parameter.
     */
    public static String getVenue(Property prop) {
        Parameter p = prop.getParameters().getParameter("VVENUE");
        if (p == null) return null;
        return p.getValue();
    }

    /**
     * The trigger is in minutes and is split into days, hours and minutes using truncating integer
     * arithmetic. For example, 1500 gives 1500/24/60 = 1 day, 25 % 24 = 1 hour and 0 minutes,
     * while -90 gives 0 days, -1 hour and -30 minutes. A trigger of 0 falls back to -15 minutes.
     */
    public static VAlarm alarm(CalAlarm calAlarm) throws Throwable {
        int days = 0;
        int hrs = 0;
        int mins = -15;
        if (calAlarm.getTrigger() != 0) {
             days = calAlarm.getTrigger()/ 24/ 60;
             hrs = calAlarm.getTrigger()/ 60 % 24;
             mins = calAlarm.getTrigger()% 60;
        }
        Dur dur = new Dur(days, hrs, mins, 0);
        VAlarm alarm = new VAlarm(dur);
        // REPEAT and DURATION are written only for a positive repeat count, and a zero duration
        // falls back to 15 minutes, split the same way as the trigger.
        if (calAlarm.getRepeat() > 0) {
            alarm.getProperties().add(new Repeat(calAlarm.getRepeat()));
            days = 0;
            hrs = 0;
            mins = 15;
            if (calAlarm.getDuration() != 0) {
                days = calAlarm.getDuration()/ 24/ 60;
                hrs = calAlarm.getDuration()/ 60 % 24;
                mins = calAlarm.getDuration()% 60;
            }
            dur = new Dur(days, hrs, mins, 0);
            alarm.getProperties().add(new Duration(dur));
        }
        // ACTION:DISPLAY and a DESCRIPTION are always added, which is what the reading overload
        // below requires before it accepts an alarm.
        alarm.getProperties().add(Action.DISPLAY);
        alarm.getProperties().add(new Description(calAlarm.getDescription()));

        return alarm;
    }

    /**
     * Walks the alarms in list order and returns the first DISPLAY alarm with a non-empty
     * description, converted back to minutes. It returns null for a null or empty list or when no
     * alarm qualifies. Every element must be a VAlarm, or the cast throws.
     */
    public static CalAlarm alarm(ComponentList alarms) throws Throwable {
        CalAlarm calAlarm = null;
        if (alarms != null && alarms.size() > 0) {
            for (Iterator<?> iterator = alarms.iterator(); iterator.hasNext();) {
                VAlarm vAlarm = (VAlarm) iterator.next();
                Property prop = vAlarm.getProperties().getProperty("ACTION");
                if (prop.equals(Action.DISPLAY)) {
                    calAlarm = new CalAlarm();
                    if (vAlarm.getDescription() != null) calAlarm.setDescription(vAlarm.getDescription().getValue());
                    // DURATION is read only when REPEAT is present, mirroring the builder, which
                    // writes the two together.
                    if (vAlarm.getRepeat() != null) {
                        calAlarm.setRepeat(vAlarm.getRepeat().getCount());
                        if (vAlarm.getDuration() != null) {
                            Dur dur = vAlarm.getDuration().getDuration();
                            calAlarm.setDuration(dur.getDays() * 24 * 60 + dur.getHours() * 60 + dur.getMinutes());
                        }
                    }
                    // Weeks and seconds of the Dur are ignored, so 1 day 2 hours 5 minutes gives
                    // 1440 + 120 + 5 = 1565. The sign comes from isNegative, so a "-PT15M" trigger
                    // becomes -15.
                    if (vAlarm.getTrigger() != null && vAlarm.getTrigger().getDuration() != null) {
                        Dur dur = vAlarm.getTrigger().getDuration();
                        int trig = dur.getDays() * 24 * 60 + dur.getHours() * 60 + dur.getMinutes();
                        calAlarm.setTrigger(dur.isNegative() ? -trig : trig);
                    }
                    // we take one with desc only
                    if (StringUtils.hasLength(calAlarm.getDescription())) return calAlarm;
                    // Discards an alarm with no description so a later alarm in the list can still
                    // be chosen, and so that null, not an empty alarm, comes back if none
                    // qualifies.
                    calAlarm = null;
                }
            }
        }

        return calAlarm;
    }

    /**
     * The URI becomes the property value. SCHEDULE-STATUS, CN, DIR, LANGUAGE and SENT-BY are added
     * in that order, and only when non-empty.
     */
    public static Organizer organizer(CalOrganizer calOrg) throws Throwable {
        ParameterList params = new ParameterList();

        String tmp = calOrg.getScheduleStatus();
        if (StringUtils.hasLength(tmp)) params.add(new ScheduleStatus(tmp));

        tmp = calOrg.getCn();
        if (StringUtils.hasLength(tmp)) params.add(new Cn(tmp));

        tmp = calOrg.getDir();
        if (StringUtils.hasLength(tmp)) params.add(new Dir(tmp));

        tmp = calOrg.getLanguage();
        if (StringUtils.hasLength(tmp)) {
            params.add(new Language(tmp));
        }

        tmp = calOrg.getSentBy();
        if (StringUtils.hasLength(tmp)) {
            params.add(new SentBy(tmp));
        }

        return new Organizer(params, calOrg.getUri());
    }

    /**
     * Copies the URI and each known parameter, and leaves a field null when its parameter is
     * missing.
     */
    public static CalOrganizer organizer(Organizer org) throws Throwable {
        CalOrganizer calOrg = new CalOrganizer();
        calOrg.setUri(org.getValue());

        ParameterList params = org.getParameters();
        calOrg.setCn(getOptStr(params, "CN"));
        calOrg.setDir(getOptStr(params, "DIR"));
        calOrg.setLanguage(getOptStr(params, "LANGUAGE"));
        calOrg.setScheduleStatus(getOptStr(params, "SCHEDULE-STATUS"));
        calOrg.setSentBy(getOptStr(params, "SENT-BY"));
        if (StringUtils.hasLength(calOrg.getUri())) {
            String[] arr = calOrg.getUri().split(":");
            if (arr.length > 1) {
                calOrg.setEmailAddress(arr[1]);
            } else {
                calOrg.setEmailAddress(arr[0]);
            }
        }

        return calOrg;
    }

    /**
     * When the format type is empty, the attachment carries no parameters at all, and the given
     * encoding and value type are dropped too. Otherwise FMTTYPE, the encoding and the value type
     * are all added.
     */
    public static Attach attachment(String calFmtType, Encoding calEcnoding, Value calVal, byte[] data) throws Throwable {
        ParameterList params = new ParameterList();
        if (!StringUtils.hasLength(calFmtType))
            return new Attach(params, data);

        params.add(new FmtType(calFmtType));
        params.add(calEcnoding);
        params.add(calVal);
        return new Attach(params, data);
    }

    /**
     * The presence of an ENCODING parameter decides how the value is stored: without it the value
     * is kept as a URI, and with it as inline base64 data.
     */
    public static CalAttachment attachment(Attach att) throws Throwable {
        CalAttachment cAtt = new CalAttachment();
        ParameterList params = att.getParameters();
        cAtt.setFmtType(getOptStr(params, "FMTTYPE"));
        cAtt.setValueType(getOptStr(params, "VALUE"));
        cAtt.setEncoding(getOptStr(params, "ENCODING"));
        if (cAtt.getEncoding() == null)
            cAtt.setUri(att.getValue());
        else
            cAtt.setBase64Value(att.getValue());

        return cAtt;
    }

    /**
     * Parameters are appended to the attendee's own list, each only when its string is non-empty.
     */
    public static Attendee attendee(CalAttendee calAtt) throws Throwable {
        Attendee attendee = StringUtils.hasLength(calAtt.getUri()) ? new Attendee(calAtt.getUri()) : new Attendee();
        ParameterList params = attendee.getParameters();

        String tmp = calAtt.getCn();
        if (StringUtils.hasLength(tmp)) {
            params.add(new Cn(tmp));
        }

        tmp = calAtt.getCuType();
        if (StringUtils.hasLength(tmp)) {
            params.add(new CuType(tmp));
        }

        tmp = calAtt.getScheduleStatus();
        if (StringUtils.hasLength(tmp)) {
            params.add(new ScheduleStatus(tmp));
        }

        tmp = calAtt.getDelegatedFrom();
        if (StringUtils.hasLength(tmp)) {
            params.add(new DelegatedFrom(tmp));
        }

        tmp = calAtt.getDelegatedTo();
        if (StringUtils.hasLength(tmp)) {
            params.add(new DelegatedTo(tmp));
        }

        tmp = calAtt.getDir();
        if (StringUtils.hasLength(tmp)) {
            params.add(new Dir(tmp));
        }

        tmp = calAtt.getLanguage();
        if (StringUtils.hasLength(tmp)) {
            params.add(new Language(tmp));
        }

        tmp = calAtt.getMember();
        if (StringUtils.hasLength(tmp)) {
            params.add(new Member(tmp));
        }

        tmp = calAtt.getRole();
        if (StringUtils.hasLength(tmp)) {
            params.add(new Role(tmp));
        }

        tmp = calAtt.getPartstat();
        if (StringUtils.hasLength(tmp)) {
            params.add(new PartStat(tmp));
        }

        tmp = calAtt.getSentBy();
        if (StringUtils.hasLength(tmp)) {
            params.add(new SentBy(tmp));
        }

        // Only 'Y' writes RSVP=TRUE; any other character writes no RSVP parameter, so RSVP=FALSE
        // is never produced.
        if ('Y' == calAtt.getRsvp()) {
            params.add(Rsvp.TRUE);
        }

        return attendee;
    }

    /**
     * Reverse of the builder above. A missing parameter leaves its field null, and the email is
     * split from the URI the same way as for the organizer.
     */
    public static CalAttendee attendee(Attendee attendee) throws Throwable {
        CalAttendee calAtt = new CalAttendee();
        calAtt.setUri(attendee.getValue());

        ParameterList params = attendee.getParameters();
        calAtt.setCn(getOptStr(params, "CN"));
        calAtt.setCuType(getOptStr(params, "CUTYPE"));
        calAtt.setDelegatedFrom(getOptStr(params, "DELEGATED-FROM"));
        calAtt.setDelegatedTo(getOptStr(params, "DELEGATED-TO"));
        calAtt.setDir(getOptStr(params, "DIR"));
        calAtt.setLanguage(getOptStr(params, "LANGUAGE"));
        calAtt.setMember(getOptStr(params, "MEMBER"));
        calAtt.setPartstat(getOptStr(params, "PARTSTAT"));
        calAtt.setRole(getOptStr(params, "ROLE"));
        calAtt.setScheduleStatus(getOptStr(params, "SCHEDULE-STATUS"));
        calAtt.setSentBy(getOptStr(params, "SENT-BY"));
        // An RSVP parameter maps to 'Y' or 'N'; when it is absent the rsvp field is left
        // untouched.
        Parameter parameter = params.getParameter("RSVP");
        if (parameter != null) {
            Rsvp rsvp = (Rsvp) parameter;
            calAtt.setRsvp(rsvp.getRsvp().booleanValue() ? 'Y' : 'N');
        }

        if (StringUtils.hasLength(calAtt.getUri())) {
            String[] arr = calAtt.getUri().split(":");
            if (arr.length > 1)
                calAtt.setEmailAddress(arr[1]);
            else
                calAtt.setEmailAddress(arr[0]);
        }

        return calAtt;
    }

    /**
     * Returns null when there is no TRIGGER. An absolute date-time trigger sets triggerDateTime
     * and skips RELATED. Otherwise triggerStart is true unless a RELATED parameter holds something
     * other than START, so RELATED=END gives false.
     */
    public static TriggerVal getTrigger(PropertyList props) throws Throwable {
        Trigger trigger = (Trigger) props.getProperty("TRIGGER");
        if (trigger == null)
            return null;

        TriggerVal val = new TriggerVal();
        val.trigger = trigger.getValue();
        if (trigger.getDateTime() != null) {
            val.triggerDateTime = true;
            return val;
        }

        ParameterList params = trigger.getParameters();
        if (params == null) {
            val.triggerStart = true;
            return val;
        }

        Parameter parameter = params.getParameter("RELATED");
        if (parameter == null) {
            val.triggerStart = true;
            return val;
        }
        val.triggerStart = "START".equals(parameter.getValue());

        return val;
    }

    /**
     * With no DURATION the result is an empty holder (duration null, repeat 0). With DURATION but
     * no REPEAT the result is null. Only when both are present are both fields filled.
     */
    public static DurationRepeat getDurationRepeat(PropertyList props) throws Throwable {
        DurationRepeat val = new DurationRepeat();
        Property property = props.getProperty("DURATION");
        if (property == null)
            return val;

        val.duration = property.getValue();

        property = props.getProperty("REPEAT");
        if (property == null)
            return null;

        val.repeat = ((Repeat) property).getCount();

        return val;

    }

    /**
     * Plain holder filled by getDurationRepeat; duration keeps the property's text form.
     */
    static class DurationRepeat {
        String duration;
        int repeat;
    }

    /**
     * Plain holder filled by getTrigger; trigger keeps the property's text form.
     */
    static class TriggerVal {
        String trigger;
        boolean triggerStart;
        boolean triggerDateTime;
    }

    /**
     * Facilitates addition of the specified component to the given calendar
     *
     * @param calendar   - the calendar
     * @param component  - the component
     */
    public static void addComponent(net.fortuna.ical4j.model.Calendar calendar, Component component) {
        // The component must be a CalendarComponent, or the cast throws ClassCastException.
        calendar.getComponents().add((CalendarComponent) component);
    }

    /**
     * Facilitates addition of given property to the specified component.
     *
     * @param component  - component
     * @param property   - property
     */
    public static void addProperty(Component component, Property property) {
        component.getProperties().add(property);
    }

    /**
     * Facilitates addition of given parameter to the specified Property.
     *
     * @param prop       - property
     * @param param      - parameter
     */
    public static void addParameter(Property prop, Parameter param) {
        prop.getParameters().add(param);
    }

    /**
     * Returns null both when the property has no parameter list and when the named parameter is
     * missing.
     */
    public static Parameter getParameter(Property prop, String name) {
        ParameterList param = prop.getParameters();
        if (param == null)
            return null;

        return param.getParameter(name);
    }

    /**
     * Like getParameter, but returns the parameter's text, with null for either kind of absence.
     */
    public static String getParameterVal(Property prop, String name) {
        ParameterList param = prop.getParameters();
        if (param == null)
            return null;

        Parameter p = param.getParameter(name);
        if (p == null)
            return null;

        return p.getValue();
    }

    public static Property getProperty(Component component, String propName) {
        return component.getProperties().getProperty(propName);
    }

    /**
     * An empty result is turned into null, so callers only need a null check.
     */
    public static PropertyList getProperties(Component component, String propName) {
        PropertyList list = component.getProperties().getProperties(propName);
        if (list != null && list.size() == 0)
            list = null;
        return list;
    }

    /**
     * Returns null instead of an empty iterator, for the same single-null-check convention as
     * getProperties.
     */
    public static Iterator<?> getReqStrs(PropertyList props, String name) throws Throwable {
        PropertyList list = props.getProperties(name);
        return (list == null) || list.isEmpty() ? null : list.iterator();
    }

    /**
     * Behaves the same as the PropertyList overload of getOptStr: a missing property gives null
     * rather than an error.
     */
    public static String getReqStr(PropertyList props, String name) throws Throwable {
        Property p = props.getProperty(name);
        if (p == null)
            return null;

        return p.getValue();
    }

    public static String getOptStr(PropertyList props, String name) throws Throwable {
        Property p = props.getProperty(name);
        if (p == null)
            return null;

        return p.getValue();
    }

    public static String getPropertyVal(Component component, String propName) {
        Property property = getProperty(component, propName);

        return property == null ? null : property.getValue();
    }

    /**
     * Shared by all the readers above to turn a missing parameter into a null field.
     */
    public static String getOptStr(ParameterList params, String name) throws Throwable {
        Parameter p = params.getParameter(name);
        if (p == null)
            return null;

        return p.getValue();
    }

    // properties
    public static AltRep getAltRep(Property description) {
        // Returns null when there is no ALTREP; any parameter stored under that name must be an
        // AltRep, or the cast throws.
        ParameterList params = description.getParameters();
        return (AltRep) params.getParameter("ALTREP");
    }

    public static DateTime makeDateTime(long ms) throws Throwable {
        return new DateTime(ms);
    }

    public static DateTime makeDateTime(CDateTimeUtil date) throws Throwable {
        return new DateTime(date.getDtval());
    }

    // Date
    public static Date long2date(long val) {
        return new Date(DateTimeUtil.long2date(val));
    }

    public static Date str2date(String date) throws CalendarException {
        return new Date(DateTimeUtil.fromISODateTimeUTC(date));
    }

    /**
     * ICal Date formatter
     *
     * @throws CalendarException if the date cannot be parsed
     */
    public static void ICalDate(DateProperty prop, String date) throws CalendarException {
        // VALUE=DATE and the zero-offset zone are set on the property before the string is
        // applied, so they are already in place when it is parsed. A ParseException is wrapped in
        // CalendarException.
        try {
            prop.getParameters().add(Value.DATE);
            prop.setTimeZone(TimeZoneFactory.INSTANCE.factory().getZeroTz());
            prop.setValue(date);
        } catch (ParseException exp) {
            throw new CalendarException(exp);
        }
    }

    /**
     * Same setup as the string overload, but the date comes from milliseconds, so there is nothing
     * to parse and no checked exception.
     */
    public static void ICalDate(DateProperty prop, long ms) {
        prop.getParameters().add(Value.DATE);
        prop.setTimeZone(TimeZoneFactory.INSTANCE.factory().getZeroTz());
        prop.setDate(long2date(ms));
    }

    // Recur
    public static String freqSTR(Recur recur) {
        // Returns the whole rule's string form, not just its frequency.
        return recur.toString();
    }
    /**
     * Each name is cut to two letters and upper-cased, so "Tuesday" becomes "TU" and "fr" becomes
     * "FR", and is appended to the rule's BYDAY list.
     */
    public static void setWeekDay(Recur recur, String... day) {
        for (String st : day) {
            if (st.length() > 2) st = st.substring(0, 2);
            recur.getDayList().add(new WeekDay(st.toUpperCase()));
        }
    }
    /**
     * Each of these setters appends every given number to one of the rule's BY lists; with no
     * arguments they change nothing.
     */
    public static void setOrderMonth(Recur recur, int... monthNr) {
        for (int d1 : monthNr) {
            recur.getMonthList().add(d1);
        }
    }
    public static void setOrderWeek(Recur recur, int... weekNr) {
        for (int d1 : weekNr) {
            recur.getWeekNoList().add(d1);
        }
    }
    public static void setOrderDay(Recur recur, int... dayNr) {
        for (int d1 : dayNr) {
            recur.getYearDayList().add(d1);
        }
    }
    public static void setOrderMonthDay(Recur recur, int... dayNr) {
        for (int d1 : dayNr) {
            recur.getMonthDayList().add(d1);
        }
    }
    /**
     * Parses the rule text and then delegates, so a malformed rule raises ParseException.
     */
    public static DateList getRange(String recur, DateTime start, DateTime end, DateTime instance)
                    throws ParseException {
        return getRange(new Recur(recur), start, end, instance);
    }
    /**
     * The instance is the seed the recurrence counts from, and start and end bound the period.
     * Results are produced as date-times.
     */
    public static DateList getRange(Recur recur, DateTime start, DateTime end, DateTime instance) throws ParseException {
        return recur.getDates(instance, start, end, Value.DATE_TIME);
    }
    /**
     * UNTIL wins when present. Otherwise COUNT times INTERVAL is treated as a number of frequency units added to
     * start. For example, DAILY with count 5 gives a window ending five days after start, and the
     * last occurrence found inside that window is returned.
     */
    public static Date getEndDate(Recur r, DateTime start) throws ParseException {

        // UNTIL wins even when COUNT is also set.
        if (r.getUntil() != null) return r.getUntil();

        // "SECONDLY", "MINUTELY", "HOURLY", "YEARLY", "MONTHLY", "WEEKLY", or "DAILY"

        int interval = r.getCount() * Math.max(1, r.getInterval());

        // The window is measured in the default time zone. For example, WEEKLY with count 3 and
        // interval 2 adds 6 weeks. A frequency outside the listed ones adds nothing, so the window
        // ends at start.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(start);

        if ("DAILY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.DAY_OF_YEAR, interval);
        else if ("WEEKLY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.WEEK_OF_YEAR, interval);
        else if ("MONTHLY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.MONTH, interval);
        else if ("YEARLY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.YEAR, interval);
        else if ("HOURLY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.HOUR_OF_DAY, interval);
        else if ("MINUTELY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.MINUTE, interval);
        else if ("SECONDLY".equals(r.getFrequency()))
            cal.add(java.util.Calendar.SECOND, interval);

        DateTime end = new DateTime(cal.getTime());

        // Start serves both as the seed and as the window's start; the last date found is the end
        // date, and null comes back when nothing falls inside.
        DateList dates = getRange(r, start, end, start);
        return dates == null || dates.isEmpty() ? null : (Date) dates.get(dates.size() - 1);
    }

    /**
     * Prefixes the rule text so it can be written as a full RRULE content line; getEXRULE does the
     * same for EXRULE.
     */
    public static String getRRULE(Recur r) {
        return "RRULE:" + r.toString();
    }
    public static String getEXRULE(Recur r) {
        return "EXRULE:" + r.toString();
    }

    public static String getUtc(String val, String tzid) throws CalendarException {
        // A value already in UTC form is returned unchanged, and every other value must match the
        // local pattern parsed below.
        if (DateTimeUtil.isISODateTimeUTC(val)) return val;
        SimpleDateFormat sdf = null;
        java.util.Date parseDate = null;
        try {
            sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            // The text is read as wall-clock time in the tzid zone and then re-rendered from UTC
            // fields. For example, 09:00:00 in a zone one hour ahead of UTC becomes 08:00:00 with
            // Z, and the date fields roll back when the shift crosses midnight.
            sdf.setTimeZone(TimeZoneFactory.INSTANCE.factory().getTimeZone(tzid));
            parseDate = sdf.parse(val);
            // fields must be read in UTC since the result is marked with 'Z'
            java.util.Calendar gc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            gc.clear();
            gc.setTime(parseDate);
            StringBuffer buf = new StringBuffer();

            DateTimeUtil.digit4(buf, gc.get(java.util.Calendar.YEAR));
            // Calendar.MONTH counts from zero, hence the +1.
            DateTimeUtil.digit2(buf, gc.get(java.util.Calendar.MONTH) + 1);
            DateTimeUtil.digit2(buf, gc.get(java.util.Calendar.DATE));
            buf.append('T');
            DateTimeUtil.digit2(buf, gc.get(java.util.Calendar.HOUR_OF_DAY));
            DateTimeUtil.digit2(buf, gc.get(java.util.Calendar.MINUTE));
            DateTimeUtil.digit2(buf, gc.get(java.util.Calendar.SECOND));
            buf.append('Z');
            return buf.toString();
        } catch (ParseException exp) {
            // The parse error's own cause is not kept; only the offending value appears in the
            // message.
            throw new CalendarException("Invalid time format: " + val);
        }
    }

    /**
     * When the property has no parameter list, the parameter is silently dropped.
     */
    public static void addIcalParameter(Property prop, Parameter param) {
        ParameterList params = prop.getParameters();
        if (params != null)
            params.add(param);
    }

    public static Parameter getIcalParameter(Property prop, String name) {
        ParameterList params = prop.getParameters();
        if (params == null)
            return null;

        return params.getParameter(name);
    }

    /**
     * Returns the TZID text, or null when the property has none.
     */
    public static String getTzid(DateProperty prop) {
        Parameter parameter = getIcalParameter(prop, Parameter.TZID);
        String tzid = null;
        if (parameter != null)
            tzid = parameter.getValue();

        return tzid;
    }

    // Date

    public static DateTime dateTimeMaker(long tms, TimeZone tz) {
        return dateTimeMaker(new java.util.Date(tms), tz);
    }

    /**
     * The zone is set before the time, but getTime returns the same instant that was set, so tz
     * does not shift the result; the DateTime is built from a plain java.util.Date.
     */
    public static DateTime dateTimeMaker(java.util.Date date, TimeZone tz) {
        java.util.Calendar current = new GregorianCalendar();
        if (tz != null)
            current.setTimeZone(tz);
        current.setTime(date);
        return new DateTime(current.getTime());
    }

    /**
     * ("Room 1", "Hall") gives "Room 1 - Hall", and ("Room 1", null) gives "Room 1". An empty
     * location returns the venue as given, which may itself be null or empty.
     */
    public static String locationMaker(String locationSt, String venueSt) {
        if (StringUtils.hasLength(locationSt)) {
            if (!StringUtils.hasLength(venueSt))
                return locationSt;
            else
                return locationSt + " - " + venueSt;
        } else
            return venueSt;
    }

}
