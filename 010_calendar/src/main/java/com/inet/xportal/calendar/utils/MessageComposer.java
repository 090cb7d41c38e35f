/*
 * Builds one iCalendar (ical4j) calendar from a CalHeader and optional uploaded files. composer
 * first resolves a time zone, then derives start and end times from the header's dtstart and
 * duration. It picks a component type (to-do, journal, free/busy or event) from the header type.
 * It then attaches the time zone id, UID, timestamps, text fields, recurrence rule, alarm,
 * categories, location, organizer, attendees and base64 attachments, and adds the finished
 * component to the calendar. The header is also changed on the way: tzId when the default zone is
 * used, duration when empty, and uid when missing. Most failures on single properties are logged
 * and skipped, so a partly filled calendar is still returned.
 */
package com.inet.xportal.calendar.utils;

import com.inet.xportal.calendar.CalendarException;
import com.inet.xportal.calendar.TimeZoneFactory;
import com.inet.xportal.calendar.data.CalAttendee;
import com.inet.xportal.calendar.data.CalType;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.web.action.FileUploadAction;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.TextList;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.component.VAlarm;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VFreeBusy;
import net.fortuna.ical4j.model.component.VJournal;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.parameter.Encoding;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Categories;
import net.fortuna.ical4j.model.property.Comment;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Transp;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Url;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.util.UidGenerator;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide convert HeaderDTO for Calendar of messages
 * 
 */
public class MessageComposer
    extends CalUtil
{

    /**
     * Shared by all instances; the exceptions caught below are logged at debug or warn level
     * rather than rethrown.
     */
    private static Logger log = LoggerFactory.getLogger( MessageComposer.class );

    /**
     * Create a calendar for message
     * 
     * @param header
     * @param files
     * @return {@link Calendar}
     */
    public Calendar composer( CalHeader header, FileUploadAction files )
    {
        Calendar calendar = new Calendar();
        calendar.getProperties().add( new ProdId( "-//Sample Org//Scheduler//EN" ) );
        calendar.getProperties().add( Version.VERSION_2_0 );
        calendar.getProperties().add( CalScale.GREGORIAN );

        // The zone is looked up in this order: the registry by tzId, then, if that lookup gives
        // null and a tzSpec exists, by registering tzSpec under the same id, and finally the
        // default zone.
        TimeZone timeZone = null; // find and set timezone
        TimeZoneRegistry tzFactory = TimeZoneFactory.INSTANCE.factory().getTimeZoneRegistry();

        if( StringUtils.hasLength( header.getTzId() ) )
        {
            log.debug( "Timezone TzId:{}", header.getTzId() );
            timeZone = tzFactory.getTimeZone( header.getTzId() ); // get timezone
            
            if( timeZone == null && StringUtils.hasLength( header.getTzSpec() ) )
            {
                log.debug( "Timezone TzSpec:{}", header.getTzSpec() ); // register timezone
                // An IO or parse failure while registering leaves timeZone null, so the default
                // zone below is used instead of failing the whole compose.
                try
                {
                    timeZone = TimeZoneFactory.INSTANCE.factory().timeZoneRegister( header.getTzId(), header.getTzSpec() );
                }
                catch( IOException e )
                {
                	log.debug("IOException:", e);
                    timeZone = null;
                }
                catch( ParserException e )
                {
                    log.debug("ParserException:", e);
                    timeZone = null;
                }
            }
        }

        if( timeZone == null )
        { // return default timezone
            timeZone = TimeZoneFactory.INSTANCE.factory().getDefaultTimeZone();

            // The default zone's ID is written back to the header, so callers reading the header
            // afterwards see the zone actually used for this calendar.
            header.setTzId( timeZone.getID() );
        }

        log.debug( "Timezone {}", timeZone );

        // fltFrom and fltTo hold date-only (floating) values for full-day items; from and to are
        // the timed values used in every other case.
        DateTime from = null;
        Date fltFrom = null;
        CDateTimeUtil fromUtil = null; // holder of the format
        if( header.getDtstart() != null )
        {
            log.debug( "Start date: {}", header.getDtstart() );
            try
            {
                // If dtstart cannot be parsed, from stays null and fromUtil may stay null; the
                // exception is only logged, and the end calculation below then fails as well.
                fromUtil = CDateTimeUtil.makeCalDateTime( header.getDtstart() ); // make cal date time
                from = makeDateTime( fromUtil );
                if( fromUtil.getDtval().endsWith( "000000" ) )
                {
                    // must be a float point date time
                    // for full day events!
                    fltFrom = new Date( from.getTime() );
                }
            }
            catch( CalendarException e )
            {
                log.debug( "CalendarException:", e );
            }
            catch( Throwable e )
            {
                log.debug( "Throwable:", e );
            }
        }

        if( !StringUtils.hasLength( header.getDuration() ) )
        { // set end date of event
            // The one-hour default is stored on the header itself, so the duration is never empty
            // by the time the free/busy branch reads it.
            header.setDuration( ( "PT1H" ) ); // default duration
        }

        DateTime to = null;
        Date fltTo = null;
        try
        {
            // End equals start plus duration. If no start was parsed, fromUtil is null, the
            // exception is caught, and to stays null, so a start-only component is built below.
            CDateTimeUtil toUtil =
                CDateTimeUtil.makeDateTime( fromUtil.makeDtStart(), fromUtil.isDateType(), new Dur( header.getDuration() ) ); // make cal date time
            to = makeDateTime( toUtil );
            // fltTo is only set when the start was also floating, so the floating pair is used
            // only when both ends are date-only; otherwise the ternaries below fall back to the
            // timed from and to.
            if( toUtil.getDtval().endsWith( "000000" ) && fltFrom != null )
            {
                // must be a float point date time
                // for full day events!
                fltTo = new Date( to.getTime() );
            }
        }
        catch( CalendarException e )
        {
            log.debug( "CalendarException:", e );
        }
        catch( Throwable e )
        {
            log.debug( "Throwable:", e );
        }

        log.debug( "EVent creating : {}", header.getSummary() );

        // The type is matched case-insensitively against CalType names, and any unmatched or null
        // type becomes a VEvent.
        Component component = null;
        if( to != null )
        { // event type is start/end
            log.debug( "Start : {} and end :{}", from, to );

            if( CalType.TODO.name().equalsIgnoreCase( header.getType() ) )
            {
                component =
                    new VToDo( ( fltFrom == null || fltTo == null ) ? from : fltFrom, ( fltFrom == null || fltTo == null ) ? to
                        : fltTo, header.getSummary() );
            }
            else if( CalType.JOURNAL.name().equalsIgnoreCase( header.getType() ) )
            {
                // A journal entry takes only the start, even when an end was computed.
                component = new VJournal( from, header.getSummary() );
            }
            else if( CalType.FREEBUSY.name().equalsIgnoreCase( header.getType() ) )
            {
                if( StringUtils.hasLength( header.getDuration() ) )
                {
                    // A free/busy component gets start, end and the duration string; it never uses
                    // the floating dates.
                    component = new VFreeBusy( from, to, new Dur( header.getDuration() ) );
                }
                else
                {
                    component = new VFreeBusy( from, to );
                }
            }
            else
            {
                component =
                    new VEvent( ( fltFrom == null || fltTo == null ) ? from : fltFrom, ( fltFrom == null || fltTo == null )
                        ? to : fltTo, header.getSummary() );
            }
        }
        else
        { // event type start
            // Without an end, there is no separate free/busy case, so that type is built as a
            // VEvent with only a start.
            log.debug( "Start : {} ", from );

            if( CalType.TODO.name().equalsIgnoreCase( header.getType() ) )
            {
                component = new VToDo( ( fltFrom == null ) ? from : fltFrom, header.getSummary() );
            }
            else if( CalType.JOURNAL.name().equalsIgnoreCase( header.getType() ) )
            {
                component = new VJournal( from, header.getSummary() );
            }
            else
            {
                component = new VEvent( ( fltFrom == null ) ? from : fltFrom, header.getSummary() );
            }
        }
        
        // Add the timezone to the vevent
        final VTimeZone vt = timeZone.getVTimeZone();
        // timeZone cannot be null here, because the default zone was set above when the lookup
        // failed.
        log.debug( "VTimeZone {} ", vt );
        
        // Only the TZID property of the VTIMEZONE is added to the component; the VTIMEZONE
        // component itself is not added to the calendar in this method.
        addProperty( component, vt.getTimeZoneId() );

        // Generate a UID for the event
        try
        {
            // An existing UID is reused, so composing the same header again keeps its UID. A
            // generated one is written back to the header. If generation throws SocketException,
            // the component gets no UID.
            if( !StringUtils.hasLength( header.getUid() ) )
            { // else create a new and unique id...
                final UidGenerator ug = new UidGenerator( "uidGen" );
                header.setUid( ug.generateUid().getValue() ); // generate a UID for the event...
            }

            addProperty( component, new Uid( header.getUid() ) );
        }
        catch( SocketException e )
        {
            log.debug("SocketException:", e);
        }

        // The created and last-modified values are converted in the zone resolved above, not in
        // the component's own start zone.
        addProperty( component, new Created( dateTimeMaker( header.getCreated(), timeZone ) ) );

        addProperty( component, new LastModified( dateTimeMaker( header.getLastmod(), timeZone ) ) );

        if( StringUtils.hasLength( header.getTransparent() ) )
        {
            addProperty( component, new Transp( header.getTransparent() ) );
        }
        if( StringUtils.hasLength( header.getDescription() ) )
        {
            addProperty( component, new Description( header.getDescription() ) );
        }
        if( StringUtils.hasLength( header.getComment() ) )
        {
            addProperty( component, new Comment( header.getComment() ) );
        }
        if( StringUtils.hasLength( header.getUrl() ) )
        {
            // The URL is set in its own try block so that an invalid value is logged and dropped
            // instead of stopping the rest of the properties.
            final Url ur = new Url();
            try
            {
                ur.setValue( header.getUrl() );
                addProperty( component, ur );
            }
            catch( Throwable e )
            {
                log.warn( "Url {} fail: {}", header.getUrl(), e );
            }
        }

        // No recurrence rule is added to free/busy components. A rule that fails to parse is
        // logged and left out.
        if( !CalType.FREEBUSY.name().equalsIgnoreCase( header.getType() ) && StringUtils.hasLength( header.getRrule() ) )
        {
            try
            {
                addProperty( component, new RRule( header.getRrule() ) );
            }
            catch( Throwable e )
            {
                log.warn( "RRule {} fail: {}", header.getRrule(), e );
            }
        }

        if( ( header.getAlarm() != null ) && ( StringUtils.hasLength( header.getAlarm().getDescription() ) ) )
        {
            try
            {
                final VAlarm cmp = CalUtil.alarm( header.getAlarm() );
                if( cmp != null )
                {
                    if( CalType.TODO.name().equalsIgnoreCase( header.getType() ) )
                    {
                        ( (VToDo)component ).getAlarms().add( cmp );
                    }
                    else if( component instanceof VEvent )
                    {
                        ( (VEvent)component ).getAlarms().add( cmp );
                    }
                }
            }
            catch( Throwable e )
            {
                log.warn("Throwable:", e);
            }
        }

        if( !org.apache.shiro.util.CollectionUtils.isEmpty( header.getCategory() ) )
        {
            // All category labels go into one CATEGORIES property, in the order the header lists
            // them.
            final TextList textList = new TextList();
            for( String categoryLabel : header.getCategory() )
            {
                textList.add( categoryLabel );
            }
            final Categories cats = new Categories( textList );
            addProperty( component, cats );
        }

        if( ( header.getLocation() != null )
            && ( StringUtils.hasLength( header.getLocation().getName() ) || StringUtils.hasLength( header.getLocation()
                                                                                                          .getAddress() ) ) )
        {
            // The location is added when either the name or the address is present; locationMaker
            // merges the two into one text value.
            addProperty( component, new Location( locationMaker( header.getLocation().getName(), header.getLocation().getAddress() ) ) );
        }

        // if organizer proved
        if( header.getOrganizer() != null )
        {
            log.debug( "Organizer {} is creating", header.getOrganizer().getEmailAddress() );

            try
            {
                // A failing organizer is logged and skipped; the attendees are still processed.
                addProperty( component, organizer( header.getOrganizer() ) );
            }
            catch( Throwable e )
            {
                log.warn( "Throwable:", e );
            }
        }

        if( !org.apache.shiro.util.CollectionUtils.isEmpty( header.getAttendees() ) )
        { // and here is some guests
            // Each attendee is added on its own, so one bad attendee only drops that entry and not
            // the others.
            for( CalAttendee attendee : header.getAttendees() )
            {
                log.debug( "Attendee {} is creating", attendee.getEmailAddress() );

                try
                {
                    addProperty( component, attendee( attendee ) );
                }
                catch( Throwable e )
                {
                    log.warn( "Throwable:", e );
                }
            }
        }

        if( ( files != null ) && ( !CollectionUtils.isEmpty( files.getFileUpload() ) ) )
        {
            // The upload list, file names and file types are read at the same index i, so the
            // three are expected to line up one to one.
            for( int i = 0; i < files.getFileUpload().size(); i++ )
            {
                File file = files.getFileUpload().get( i );
                if( file != null )
                {
                    log.debug( "Attachment {} is embbed", files.getFileName( i ) );

                    byte[] data = null;
                    try
                    {
                        // Each file is read fully into memory and embedded inline as BINARY with
                        // BASE64 encoding, so large uploads make the calendar large as well.
                        data = FileUtils.readFileToByteArray( file );
                        addProperty( component, attachment( files.getFileType( i ), Encoding.BASE64, Value.BINARY, data ) );
                    }
                    catch( IOException e )
                    {
                        log.warn( "IOException:", e );
                    }
                    catch( Throwable e )
                    {
                        log.warn( "IOException:", e );
                    }
                }
            }
        }

        // The component is added only after all its properties, alarms and attachments have been
        // set.
        addComponent( calendar, component );

        log.debug( "EVent is created" );

        return calendar;
    }
}
