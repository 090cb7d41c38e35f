/*
 * Turns iCalendar text into a single CalHeader. The getCalendar overloads wrap a string, or a
 * stream decoded as UTF-8, in a reader, and build unfolds folded lines. calendarInstance parses
 * the unfolded text with ical4j, with the ACKNOWLEDGED property registered. Each VTIMEZONE
 * component sets the header's timezone fields, and every other top-level component goes through
 * messageParser. That method sets the type from the component class, copies the known properties,
 * collects ATTACH entries into the caller's list, and hands start, end and duration to setDates
 * for the derived time fields. All components write into the same header, so scalar fields from a
 * later component replace those of an earlier one. parseComponent separately parses one bare
 * component string.
 */
package com.inet.xportal.calendar.utils;

import com.inet.xportal.calendar.CalendarException;
import com.inet.xportal.calendar.data.CalAlarm;
import com.inet.xportal.calendar.data.CalAttachment;
import com.inet.xportal.calendar.data.CalType;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.model.CalLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarParser;
import net.fortuna.ical4j.data.CalendarParserFactory;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.data.UnfoldingReader;
import net.fortuna.ical4j.extensions.caldav.property.Acknowledged;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.ParameterFactoryRegistry;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyFactoryRegistry;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.TextList;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.Available;
import net.fortuna.ical4j.model.component.VAvailability;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VFreeBusy;
import net.fortuna.ical4j.model.component.VJournal;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.Attach;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.model.property.BusyType;
import net.fortuna.ical4j.model.property.Categories;
import net.fortuna.ical4j.model.property.Comment;
import net.fortuna.ical4j.model.property.Completed;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.DateProperty;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtEnd;
import net.fortuna.ical4j.model.property.DtStamp;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Due;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.ExDate;
import net.fortuna.ical4j.model.property.ExRule;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.Organizer;
import net.fortuna.ical4j.model.property.Priority;
import net.fortuna.ical4j.model.property.RDate;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.RequestStatus;
import net.fortuna.ical4j.model.property.Sequence;
import net.fortuna.ical4j.model.property.Status;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Url;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MessageParser to parse CalendarMessage
 */
public class MessageParser extends CalUtil
{
    private static Logger log = LoggerFactory.getLogger(MessageParser.class);

    /**
     * Used only by the stream overload of getCalendar, which decodes with this charset regardless
     * of any charset the content itself declares.
     */
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    
    /**
     * Returns the first text of summary, description and comment that has length; if the first two
     * are empty, the comment is returned as it is, even when it is null or empty.
     */
    public static String getSummary(CalHeader msg) 
    {
        String sum = msg.getSummary();
        if (!StringUtils.hasLength(sum))
        {
            sum = msg.getDescription();
            if (!StringUtils.hasLength(sum))
            {
                sum = msg.getComment();
            }
        }
        return sum;
    }
    
    /**
     * The attachments list receives one entry per ATTACH property, so it must be non-null and
     * mutable whenever the text may contain attachments.
     */
    public static CalHeader getCalendar(String s, List<CalAttachment> attachments) throws IOException, ParserException, CalendarException
    {
        final Reader reader = new StringReader(s);
        return build(reader, attachments);
    }
    
    /**
     * Decoding is fixed to UTF-8; the stream is read to the end of the calendar by the parser.
     */
    public static CalHeader getCalendar(InputStream is, List<CalAttachment> attachments) throws IOException, ParserException, CalendarException
    {
        final Reader reader = new InputStreamReader(is, DEFAULT_CHARSET);
        return build(reader, attachments);
    }

    /**
     * UnfoldingReader joins folded continuation lines (a line break followed by a space or tab)
     * back into single content lines before the parser sees them.
     */
    public static CalHeader build(final Reader in, List<CalAttachment> attachments) throws IOException, ParserException, CalendarException
    {
        UnfoldingReader reader = new UnfoldingReader(in);
        return build(reader, attachments);
    }
    
    /**
     * Each call builds its own parser, property and parameter registries and timezone registry, so
     * no parsing state is shared between calls; parse errors surface as ParserException.
     */
    public static Calendar calendarInstance(final UnfoldingReader reader, List<CalAttachment> attachments) throws IOException, ParserException, CalendarException
    {
        log.debug("message parsing...");
        final CalendarParser parser = CalendarParserFactory.getInstance().createParser();
        
        final PropertyFactoryRegistry pfr = new PropertyFactoryRegistry();
        // Lets the builder create ACKNOWLEDGED properties through the extension's factory
        // alongside the standard ones.
        pfr.register("ACKNOWLEDGED", Acknowledged.FACTORY);
        
        final ParameterFactoryRegistry registry = new ParameterFactoryRegistry();
        final TimeZoneRegistry tzreg = TimeZoneRegistryFactory.getInstance().createRegistry();
        final CalendarBuilder builder = new CalendarBuilder(parser, pfr, registry, tzreg);
        return builder.build(reader);
    }
    
    public static CalHeader build(final UnfoldingReader reader, List<CalAttachment> attachments) throws IOException, ParserException, CalendarException
    {
        // The returned Calendar holds the top-level components in input order, which decides which
        // component's values end up in the header.
        Calendar calendar = calendarInstance(reader, attachments);
        CalHeader msg = new CalHeader();

        for (Component elm : (List<Component>)calendar.getComponents())
        {
            if (elm instanceof VTimeZone)
            {
                // Each VTIMEZONE must carry TZID; otherwise getProperty yields null and a
                // NullPointerException leaves build.
                String tzId = ((VTimeZone) elm).getProperty(Property.TZID).getValue();
                msg.setTzId(tzId);
                // The stored spec is wrapped so that it forms a complete VCALENDAR document on its
                // own; with several VTIMEZONE components only the last one is kept.
                final String spec = "BEGIN:VCALENDAR\n" + ((VTimeZone) elm).toString() + "\nEND:VCALENDAR";
                msg.setTzSpec(spec);
            }
            else 
                messageParser(elm, msg, attachments);
        }
        log.debug("message parsed.");

        return msg;
    }
    
    /**
     * Start, end and duration can appear in any order among the properties, so they are held in
     * locals during the single pass and resolved only after it. A null component or one with no
     * property list leaves msg unchanged. An unsupported component type, or any other failure, is
     * logged and ends in CalendarException.
     */
    public static void messageParser(Component elm, CalHeader msg, List<CalAttachment> attachments) throws CalendarException
    {
        log.debug("message parsing component {}", elm);
        
        if (elm == null)
            return;
        
        try
        {
            PropertyList properties = elm.getProperties();
            if (properties == null) return;

            if (elm instanceof VEvent)
            {
                msg.setType(CalType.EVENT.name());

                // Alarm errors are only logged so that a bad VALARM does not stop the rest of the
                // event from being read.
                try
                {
                    CalAlarm alarm = alarm(((VEvent)elm).getAlarms());
                    if (alarm != null)
                        msg.setAlarm(alarm);
                }
                catch(Throwable fail)
                {
                    log.warn("Alarm of event fail: {}", fail);
                }
            }
            else 
            if (elm instanceof VToDo)
            {
                msg.setType(CalType.TODO.name());
                
                // Same isolation as for events: a failing alarm leaves msg without an alarm but
                // parsing continues.
                try
                {
                    CalAlarm alarm = alarm(((VToDo)elm).getAlarms());
                    if (alarm != null)
                        msg.setAlarm(alarm);
                }
                catch(Throwable fail)
                {
                    log.warn("Alarm of todo fail: {}", fail);
                }
            }
            else 
            if (elm instanceof VJournal)
                msg.setType(CalType.JOURNAL.name());
            else 
            if (elm instanceof VFreeBusy)
            {
                msg.setType(CalType.FREEBUSY.name());
            }
            else 
            if (elm instanceof VAvailability)
            {
                msg.setType(CalType.AVAILABILITY.name());
            }
            else 
            if (elm instanceof Available)
            {
                msg.setType(CalType.AVAILABLE.name());
            }
            else
                throw new CalendarException("Invalidate type of calendar message");
            
            log.debug("message type: {}", msg.getType());

            // UID and RECURRENCE-ID are looked up directly rather than in the loop below, which
            // does not handle them.
            Property prop = properties.getProperty(Property.UID);
            if (prop != null)
            {
                msg.setUid(prop.getValue());
                log.debug("message UID: {}", msg.getUid());
            }        
            
            prop = properties.getProperty(Property.RECURRENCE_ID);
            if (prop != null)
            {
                // The cast assumes RECURRENCE-ID is a DateProperty; a different class raises
                // ClassCastException, which the outer catch wraps in CalendarException.
                msg.setRecurrenceId(CDateTimeUtil.makeCalDateTime((DateProperty)prop).getDate());
                log.debug("message RecurrenceId: {}", msg.getRecurrenceId());
            }        
            
            DtStart dtstart = null;
            DtEnd dtend = null; 
            Duration duration = null;
            
            for (final Iterator i = properties.iterator(); i.hasNext();)
            {
                Property attr = (Property) i.next();
                log.debug("Property value : {}", attr);

                // Present but empty values become null, so setters below store null rather than an
                // empty string.
                String attrValue = attr.getValue();
                if (attrValue != null && attrValue.length() == 0)
                    attrValue = null;
                
                if (attr instanceof Attach)
                {
                    // Attachments go to the caller's list, not into the header.
                    attachments.add( attachment((Attach)attr));
                }
                else 
                if (attr instanceof Attendee)
                {
                    msg.getAttendees().add( attendee((Attendee)attr));
                }
                else 
                if (attr instanceof BusyType)
                {
                    // busy type is ignored
                }
                else 
                if (attr instanceof Categories)
                {
                    // One CATEGORIES property can hold several values, and several CATEGORIES
                    // properties accumulate into the same list; empty entries are skipped.
                    final TextList categories = ((Categories) attr).getCategories();
                    if (categories != null)
                    {
                        for (Iterator j = categories.iterator(); j.hasNext();)
                        {
                            String cat = (String) j.next();
                            if (StringUtils.hasLength(cat))
                                msg.getCategory().add( cat ); 
                        }
                    }
                }
                else 
                if (attr instanceof Comment)
                {
                    msg.setComment( attrValue );
                }
                else 
                if (attr instanceof Created)
                {
                    // The header stores CREATED as epoch milliseconds; a value that fails to parse
                    // is silently dropped and created stays unset.
                    if (StringUtils.hasLength(attrValue))
                    {
                        try
                        {
                            Date datetime = DateTimeUtil.fromISODateTimeUTC(attrValue);
                            if (datetime != null)
                                msg.setCreated(datetime.getTime());
                        }
                        catch(Throwable fail) {}
                    }
                }
                else 
                if (attr instanceof Description)
                {
                    msg.setDescription( attrValue );
                }
                else 
                if (attr instanceof DtEnd)
                {
                    // If both DTEND and DUE occur, whichever comes later in the property list
                    // becomes the end.
                    dtend = (DtEnd)attr;
                }
                else 
                if (attr instanceof Due)
                {
                    if (CalType.TODO.name().equals(msg.getType()))
                    {
                        Due due = (Due) attr;
                        dtend = new DtEnd(due.getParameters(), due.getValue());
                    }
                }
                else 
                if (attr instanceof DtStamp)
                {
                    msg.setDtstamp( attrValue );
                }
                else 
                if (attr instanceof DtStart)
                {
                    dtstart = (DtStart) attr;
                }
                else 
                if (attr instanceof Duration)
                {
                    duration = (Duration)attr;                    
                }
                else 
                if (attr instanceof ExDate)
                {
                    msg.setExdate(attrValue);
                }
                else 
                if (attr instanceof ExRule)
                {
                    msg.setExrule(attrValue);
                }
                else
                if (attr instanceof LastModified)
                {
                    // Same handling as CREATED: epoch milliseconds on success, silently skipped on
                    // a parse failure.
                    if (StringUtils.hasLength(attrValue))
                    {
                        try
                        {
                            Date datetime = DateTimeUtil.fromISODateTimeUTC(attrValue);
                            if (datetime != null)
                                msg.setLastmod(datetime.getTime());
                        }
                        catch(Throwable fail) {}
                    }
                }
                else 
                if (attr instanceof Location)
                {
                    // An empty LOCATION was turned into null above, so it creates no CalLocation
                    // and any earlier location stays.
                    if (attrValue != null)
                    {
                        CalLocation location = new CalLocation();
                        location.setAddress(attrValue);
                        msg.setLocation(location);
                    }
                }
                else 
                if (attr instanceof Organizer)
                {
                    msg.setOrganizer( organizer( (Organizer)attr));
                }
                else 
                if (attr instanceof Priority)
                {
                    msg.setPriority( new Integer(((Priority)attr).getLevel()));
                }
                else 
                if (attr instanceof RDate)
                {
                    msg.setRdate(attrValue);
                }
                else 
                if (attr instanceof Status)
                {
                    msg.setStatus(attrValue);
                }
                else 
                if (attr instanceof Completed)
                {
                    // The date-time is preferred, and the plain date is used only when no
                    // date-time is present; if neither is set, completed stays as it was.
                    final Completed completed = (Completed) attr;
                    if (completed.getDateTime() != null)
                    {
                        msg.setCompleted( completed.getDateTime().getTime());
                    }
                    else 
                    if (completed.getDate() != null)
                    {
                        msg.setCompleted( completed.getDate().getTime());
                    }
                }
                else 
                if (attr instanceof RequestStatus)
                {
                    msg.setRstatus(attrValue);
                }
                else 
                if (attr instanceof Sequence)
                {
                    msg.setSequence(((Sequence)attr).getSequenceNo());
                }
                else 
                if (attr instanceof RRule)
                {
                    msg.setRrule(attrValue);
                }
                else 
                if (attr instanceof Summary)
                {
                    msg.setSummary( attrValue );
                }
                else 
                if (attr instanceof Transp)
                {
                    msg.setTransparent( attrValue );
                }
                else 
                if (attr instanceof Url)
                {
                    msg.setUrl(attrValue);
                }
            }

            // Runs once after the pass, with null for whichever of start, end or duration the
            // component lacked.
            setDates(msg, dtstart, dtend, duration);
        }
        catch(CalendarException fail)
        {
            log.error("CalendarException:", fail);
            // Rethrown unchanged so that it is not wrapped a second time by the generic handler
            // below.
            throw fail;
        }
        catch(Throwable fail)
        {
            log.error("Error:", fail);
            throw new CalendarException(fail);
        }
    }
    
    /**
     * Fills in what the component left out, then stores start, end and duration in both calendar
     * and epoch-millisecond form. Example: a date-time start at 09:00 with DURATION PT1H30M and no
     * end gets an end at 10:30 and duration PT1H30M. Whether the source had its own end is kept
     * apart in endType, and a synthesised start is flagged with noStart.
     */
    public static void setDates(final CalHeader msg, DtStart dtstart, DtEnd dtend, Duration duration) throws CalendarException
    {
        try
        {
            if (dtstart == null)
            {
                if (dtend != null)
                {
                    // Without a start, the end value and its parameters stand in as the start;
                    // with neither, today as a DATE value is used.
                    dtstart = new DtStart(dtend.getParameters(), dtend.getValue());
                }
                else
                {
                    net.fortuna.ical4j.model.Date fake = new net.fortuna.ical4j.model.Date(new Date().getTime());
                    dtstart = new DtStart(fake);
                    dtstart.getParameters().add(Value.DATE);
                }
                msg.setNoStart(true);
            }
            else
                msg.setNoStart(false);
            
            boolean hasEnd = (dtend != null);
    
            if (dtend == null)
            {
                if (duration == null)
                {
                    // The default is one day, giving the text P1D, which is also the value the
                    // full-day check near the end looks for.
                    final Dur dur = new Dur(String.format("P%dD", 1));
                    duration = new Duration( dur); // default 1d
                }
                            
                // Each duration field is added separately in the default time zone. Example:
                // PT1H30M from 09:00 adds 0 seconds, 30 minutes, 1 hour, 0 days and 0 weeks,
                // ending at 10:30.
                java.util.Calendar date = java.util.Calendar.getInstance();
                date.setTime(dtstart.getDate());
                date.add(java.util.Calendar.SECOND, duration.getDuration().getSeconds());
                date.add(java.util.Calendar.MINUTE, duration.getDuration().getMinutes());
                date.add(java.util.Calendar.HOUR_OF_DAY, duration.getDuration().getHours());
                date.add(java.util.Calendar.DAY_OF_YEAR, duration.getDuration().getDays());
                date.add(java.util.Calendar.WEEK_OF_YEAR, duration.getDuration().getWeeks());
    
                // The synthesised end copies the form of the start: a date-time start gives a
                // date-time end in UTC or in the start's zone, and a DATE start gives a DATE end
                // with VALUE=DATE.
                if (dtstart.getDate() instanceof net.fortuna.ical4j.model.DateTime)
                {
                    final net.fortuna.ical4j.model.DateTime start = (net.fortuna.ical4j.model.DateTime) dtstart.getDate();
                    final net.fortuna.ical4j.model.DateTime end = new net.fortuna.ical4j.model.DateTime(date.getTime());
                    if (start.isUtc())
                        end.setUtc(true);
                    else
                        end.setTimeZone(start.getTimeZone());
                    dtend = new DtEnd(end);
                }
                else
                {
                    dtend = new DtEnd(new net.fortuna.ical4j.model.Date(date.getTime()));
                    dtend.getParameters().add(Value.DATE);
                }
            }
            
            final CDateTimeUtil dtStartUtil =  CDateTimeUtil.makeCalDateTime(dtstart);
            msg.setDtstart(dtStartUtil.copy2CDateTime());
            msg.setLstart(dtstart.getDate().getTime());
    
            CDateTimeUtil dtEndUtil = CDateTimeUtil.makeCalDateTime(dtend);
            msg.setLend(dtend.getDate().getTime());
    
            // Only when the source had DTEND but no DURATION; a start at 09:00 and an end at 11:00
            // give PT2H.
            if (duration == null)
            {
                final Dur dur = new Dur(dtstart.getDate(), dtend.getDate());
                duration = new Duration( dur);
            }
            
            msg.setDuration(duration.getValue());
            
            if (CalType.TODO.name().equals(msg.getType()))
            {
                if (!hasEnd && dtStartUtil != null && dtEndUtil != null)
                {
                    final boolean isDateType = dtStartUtil.isDateType();
                    final Dur dur = isDateType ? new Dur(1, 0, 0, 0) : new Dur(0, 0, 0, 0);
                    dtEndUtil = CDateTimeUtil.makeDateTime(dtstart, isDateType, dur);
                    msg.setLend(CalUtil.makeDateTime(dtEndUtil).getTime());
                }
            }
            
            // Fallback for an empty duration text: it is computed from the start and end helpers,
            // using start plus one hour when there is no end helper.
            if (!StringUtils.hasLength(msg.getDuration()))
            {
                if (dtEndUtil == null)
                {
                    dtEndUtil = CDateTimeUtil.makeDateTime(dtStartUtil.makeDtStart(), dtStartUtil.isDateType(), new Dur("PT1H"));
                }
                
                msg.setDuration(CDateTimeUtil.makeDuration(dtStartUtil, dtEndUtil).toString());
            }
            
            if (StringUtils.hasLength(msg.getRrule()))
            {
                // The recurrence limit is the rule's UNTIL if it has one, otherwise six months
                // after lstart, stored as epoch milliseconds; a rule with COUNT and no UNTIL still
                // gets the six-month limit.
                RRule rrule = new RRule(msg.getRrule());
                long until = 0;
                if (rrule.getRecur().getUntil() != null)
                {
                    until = rrule.getRecur().getUntil().getTime();
                }
                else 
                {
                    java.util.Calendar nextUT = java.util.Calendar.getInstance();
                    nextUT.setTime(new net.fortuna.ical4j.model.Date(msg.getLstart()));
                    nextUT.add(java.util.Calendar.MONTH, 6);
                    until = nextUT.getTime().getTime();
                }
                msg.setUntil(until);
            }
            
            // Only an exact duration of one day (case ignored) is tested; any other duration
            // leaves the full-day flag unchanged. A DATE start with no end gets P1D by default and
            // so counts as full-day.
            if (String.format("P%dD", 1).equalsIgnoreCase(msg.getDuration()))
            {
                // the full property text carries the VALUE=DATE parameter
                msg.setFulldayEvent(dtstart.toString().indexOf(";VALUE=DATE:") > 0);
            }

            // 1 means the source gave an end, 0 that the end was derived.
            msg.setEndType(hasEnd ? 1 : 0);
        }
        catch(CalendarException fail) { throw fail; }
        catch(Throwable fail)
        {
            // Every non-calendar failure, including a malformed RRULE text, is wrapped so that
            // callers only ever see CalendarException.
            throw new CalendarException(fail);
        }
    }
    
    /**
     * Wraps one component text in a VCALENDAR envelope and returns the first component parsed.
     * END:VCALENDAR is appended directly, so s must end with a line break. A null input gives
     * null, and text with no component makes get(0) throw. This path uses a default
     * CalendarBuilder without the ACKNOWLEDGED registration.
     */
    public static Component parseComponent(final String s) throws ParserException, IOException
    {
        if (s == null) return null;
        
        final CalendarBuilder builder = new CalendarBuilder();
        final Reader reader = new StringReader("BEGIN:VCALENDAR\n" + s + "END:VCALENDAR");
        Calendar calendar = builder.build(reader);
        return (Component) calendar.getComponents().get(0);
    }
}
