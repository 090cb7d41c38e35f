package com.inet.xportal.calendar.utils;

import com.inet.base.util.StringUtils;
import com.inet.xportal.calendar.data.CalHeaderDTO;
import com.inet.xportal.calendar.model.CalHeader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.parameter.Value;
import net.fortuna.ical4j.model.property.ExRule;
import net.fortuna.ical4j.model.property.RRule;

/**
 * 
 * Make correct list of effected dates
 * 
 */
public abstract class DateListEffected
{

    public static final String RRULE = "RRULE";

    public static final String EXRULE = "EXRULE";

    public static final String RDATE = "RDATE";

    public static final String EXDATE = "EXDATE";

    public static final String PERIOD = Value.PERIOD.toString();

    public static final String DATE = Value.DATE.toString();

    public static final String DATE_TIME = Value.DATE_TIME.toString();

    /**
     * Create correct list of date effected by recur object
     * <p>
     * This method can be override to provide more or different implementation
     * 
     * @param rangeStart
     * @param rangeEnd
     * @return correct list date of effected
     * @throws Throwable
     */
    public abstract DateList effected( DateTime rangeStart, DateTime rangeEnd ) throws Throwable;

    /**
     * Create correct list of date effected by recur object
     * <p>
     * This method can be override to provide more or different implementation
     * 
     * @return correct list date of effected
     * @throws Throwable
     */
    public abstract DateList effected() throws Throwable;

    /**
     * Calculate the delta between tow dates in a minute
     * 
     * @return int
     */
    public abstract int delta();

    /**
     * Calculate the delta between tow dates in a minute
     * <p>
     * This method can be override to provide more or different implementation
     * 
     * @return int
     */
    protected int delta( long start, long end )
    {
        // Integer division truncates toward zero, so partial minutes are dropped: 5,400,000 ms
        // gives 90 and 90,000 ms gives 1. If end is before start the result is negative.
        return (int)( ( end - start ) / (60 * 1000) );
    }

    /**
     * Make start hour
     * <p>
     * 
     * @param date
     * @return
     * @throws Throwable
     */
    public int startAt( Date date ) throws Throwable
    {
        // Uses the JVM default time zone and locale, so the hour returned (0 to 23) follows the
        // server clock rather than any calendar time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( date );
        return calendar.get( Calendar.HOUR_OF_DAY );
    }

    /**
     * Get all header date times effected by recurring method
     * 
     * @param header
     * @param occurrences
     * @param dateStart
     * @param dateEnd
     * @throws Throwable
     */
    public static void effected( CalHeader header, List<CalHeaderDTO> occurrences, DateTime dateStart, DateTime dateEnd )
        throws Throwable
    {
        // The first occurrence, taken from the header's DTSTART. It is both the single-event time
        // and the anchor the recurrence is expanded from.
        Date fEvent = CDateTimeUtil.makeCalDateTime( header.getDtstart() ).makeDate();

        // A null or empty RRULE yields exactly one DTO at the start time.
        if( !StringUtils.hasLength( header.getRrule() ) )
        { // single event
            occurrences.add( new CalHeaderDTO( header, DateTimeUtil.getDisplayTimeZone( dateStart ), fEvent.getTime() ) );
        }
        else
        { // reoccurer event
            RRule rRule = new RRule( header.getRrule() );
            // Frequency, interval, day list and month-day list are read once and copied into every
            // occurrence's DTO.
            String frequency = rRule.getRecur().getFrequency();
            int interval = rRule.getRecur().getInterval();
            String wkdays = rRule.getRecur().getDayList().toString();
            String monthdays = rRule.getRecur().getMonthDayList().toString();

            // The expansion window starts at whichever is later, the first occurrence or the
            // requested start.
            DateTime from = new DateTime( fEvent );
            if( from.before( dateStart ) )
            {
                from = dateStart;
            }

            DateTime to = dateEnd;
            if( header.getUntil() > 0 )
            {
                DateTime due = new DateTime( header.getUntil() );
                if( due.after( dateEnd ) )
                {
                    to = dateEnd;
                }
            }

            // The original start is passed separately as the seed so occurrences stay aligned to
            // DTSTART even when the window starts later.
            DateList dList =
                effected( from, dateEnd, new DateTime( fEvent ), header.getRrule(), header.getRdate(), header.getExrule(), header
                    .getExdate() );

            // A null or empty result adds nothing to occurrences.
            if( dList != null && dList.size() > 0 )
            {
                for( int i = 0; i < dList.size(); i++ )
                {
                    // The cast assumes the expansion returns DateTime entries, not plain dates or
                    // periods.
                    DateTime event = (DateTime)dList.get( i );
                    occurrences.add( new CalHeaderDTO( header, DateTimeUtil.getDisplayTimeZone( dateStart ), event.getTime(), frequency,
                                              interval, wkdays, monthdays ) );
                }
            }
        }
    }

    /**
     * Get list of date effected by recurring method
     * 
     * @param dateStart
     * @param dateUntil
     * @param dtStart
     * @param rRuleStr
     * @param rDateStr
     * @param eRuleStr
     * @param eDateStr
     * @return list of dates effected by recurring method
     * @throws Throwable
     */
    public static DateList effected( DateTime dateStart, DateTime dateUntil, DateTime dtStart, String rRuleStr, String rDateStr,
                                     String eRuleStr, String eDateStr ) throws Throwable
    {
        DateList dList = new DateList( Value.DATE_TIME );
        // The result list is UTC, so added and removed values are compared as UTC instants.
        dList.setUtc( true );

        DateTime rangeEnd = dateUntil;

        // single event
        if( !StringUtils.hasLength( rRuleStr ) )
        {
            // With no rule, the result is the range start itself, not DTSTART.
            dList.add( dateStart );
        }
        else
        {
            // Strips the name plus one separator character, so "RRULE:FREQ=DAILY" becomes
            // "FREQ=DAILY".
            if( rRuleStr.startsWith( RRULE ) )
            {
                rRuleStr = rRuleStr.substring( RRULE.length() + 1 );
            }

            RRule rRule = new RRule( rRuleStr );

            // The range ends at whichever is earlier, the rule's UNTIL or dateUntil. A null
            // dateUntil leaves UNTIL in force.
            rangeEnd = rRule.getRecur().getUntil() == null ? dateUntil : new DateTime( rRule.getRecur().getUntil() );
            if( dateUntil != null && dateUntil.before( rangeEnd ) )
            {
                rangeEnd = dateUntil;
            }

            dList = CalUtil.getRange( rRule.getRecur(), dateStart, rangeEnd, dtStart );

            if( StringUtils.hasLength( rDateStr ) )
            {
                if( rDateStr.startsWith( RDATE ) )
                {
                    rDateStr = rDateStr.substring( RDATE.length() + 1 );
                }
                
                DateList rDates = null;
                // The index must be above 0, so the marker has to appear after the start of the
                // string, as in a VALUE parameter. PERIOD is tested before DATE.
                if( rDateStr.indexOf( PERIOD ) > 0 )
                {
                    rDates = new DateList( rDateStr, Value.PERIOD );
                }
                else
                {
                    if( rDateStr.indexOf( DATE ) > 0 )
                    {
                        rDates = new DateList( rDateStr, Value.DATE );
                    }
                    else
                    {
                        rDates = new DateList( rDateStr, Value.DATE_TIME );
                    }
                }
                
                for( int i = 0; i < rDates.size(); i++ )
                {
                    DateTime more = (DateTime)rDates.get( i );
                    // Extra dates are kept only if they are not already present and lie strictly
                    // after dateStart and strictly before the clamped rangeEnd.
                    if( !dList.contains( more ) && more.after( dateStart ) && ( rangeEnd == null || more.before( rangeEnd ) ) )
                    {
                        dList.add( more );
                    }
                }
            }

            // Exclusions are skipped when there is nothing left to remove from.
            if( dList.size() <= 0 )
            {
                return dList;
            }

            if( StringUtils.hasLength( eRuleStr ) )
            {
                if( eRuleStr.startsWith( EXRULE ) )
                {
                    eRuleStr = eRuleStr.substring( EXRULE.length() + 1 );
                }

                ExRule eRule = new ExRule();
                eRule.setValue( eRuleStr );

                // The EXRULE is expanded over the same range as the rule, seeded with DTSTART.
                DateList exRuleDates =
                    CalUtil.getRange( eRule.getRecur(), dateStart, rangeEnd, dtStart );

                if( exRuleDates != null && !exRuleDates.isEmpty() )
                {
                    for( int i = 0; i < exRuleDates.size(); i++ )
                    {
                        // Removal matches by equality, so an excluded value must equal an
                        // occurrence exactly to take it out.
                        dList.remove( exRuleDates.get( i ) );
                    }
                }
            }

            if( StringUtils.hasLength( eDateStr ) )
            {
                if( eDateStr.startsWith( EXDATE ) )
                {
                    eDateStr = eDateStr.substring( EXDATE.length() + 1 );
                }

                DateList exDates = null;
                // DATE in the parameters makes the values parse as dates; otherwise they parse as
                // date-times.
                if( eDateStr.indexOf( DATE ) > 0 )
                {
                    exDates = new DateList( eDateStr, Value.DATE );
                }
                else
                {
                    exDates = new DateList( eDateStr, Value.DATE_TIME );
                }

                if( exDates != null && !exDates.isEmpty() )
                {
                    for( int i = 0; i < exDates.size(); i++ )
                    {
                        dList.remove( exDates.get( i ) );
                    }
                }
            }
        }

        return dList;
    }

    /**
     * Get list of date effected by recurring method
     * <p>
     * 
     * @param dateStart
     * @param dtStart
     * @param dateUntil
     * @param rRuleStr
     * @param eRuleStr
     * @return list of dates effected by recurring method
     * @throws Throwable
     */
    protected DateList effected( DateTime dateStart, DateTime dtStart, DateTime dateUntil, String rRuleStr, String eRuleStr )
        throws Throwable
    {
        DateList dList = new DateList( Value.DATE_TIME );
        dList.setUtc( true );

        DateTime rangeStart = dateStart;
        DateTime rangeEnd = dateUntil;

        // single event
        if( !StringUtils.hasLength( rRuleStr ) )
        {
            // Unlike the static overload, the single-event case returns DTSTART rather than the
            // range start.
            dList.add( dtStart );
        }
        else
        {
            // Only strings starting with RRULE or RDATE produce dates. Any other prefix leaves the
            // list empty, and it is returned at the size check below.
            if( rRuleStr != null && rRuleStr.startsWith( RRULE ) )
            {
                RRule rRule = new RRule();
                rRule.setValue( rRuleStr.substring( RRULE.length() + 1 ) );

                dList = CalUtil.getRange( rRule.getRecur(), rangeStart, rangeEnd, dtStart );
            }
            else if( rRuleStr != null && rRuleStr.startsWith( RDATE ) )
            { // list of dates is rdate:

                // The dates are everything after the first colon. A colon at position 0 or no
                // colon leaves the list empty.
                int p = rRuleStr.indexOf( ":" );
                if( p > 0 )
                {
                    String dateValues = rRuleStr.substring( p + 1 );
                    if( rRuleStr.indexOf( PERIOD ) > 0 )
                    {
                        dList = new DateList( dateValues, Value.PERIOD );
                    }
                    else
                    {
                        if( rRuleStr.indexOf( DATE, RDATE.length() ) > 0 && rRuleStr.indexOf( DATE_TIME ) < 0 )
                        {
                            dList = new DateList( dateValues, Value.DATE );
                        }
                        else
                        {
                            dList = new DateList( dateValues, Value.DATE_TIME );
                        }
                    }

                    // keep only the dates inside the range
                    int i = 0;
                    // The index advances only when an entry is kept, because remove shifts later
                    // entries down. Both bounds are inclusive.
                    while( i < dList.size() )
                    {
                        DateTime more = (DateTime)dList.get( i );

                        if( more.before( rangeStart ) || more.after( rangeEnd ) )
                        {
                            dList.remove( i );
                        }
                        else
                        {
                            i++;
                        }
                    }
                }
            }

            if( dList.size() <= 0 )
            {
                return dList;
            }

            // EXRULE and EXDATE are alternatives chosen by prefix. Only one kind of exclusion is
            // applied per call.
            if( eRuleStr != null && eRuleStr.startsWith( EXRULE ) )
            {
                ExRule eRule = new ExRule();
                eRule.setValue( eRuleStr.substring( EXRULE.length() + 1 ) );

                // Exclusions use the same range and seed as the main expansion, so matching
                // instances compare equal.
                DateList dE = CalUtil.getRange( eRule.getRecur(), rangeStart, rangeEnd, dtStart );
                if( dE != null && !dE.isEmpty() )
                {
                    for( int i = 0; i < dE.size(); i++ )
                    {
                        dList.remove( dE.get( i ) );
                    }
                }
            }
            else if( eRuleStr != null && eRuleStr.startsWith( EXDATE ) )
            {
                int p = eRuleStr.indexOf( ":" );
                if( p > 0 )
                {
                    String dateValues = eRuleStr.substring( p + 1 );
                    DateList dE = null;
                    if( eRuleStr.indexOf( DATE, EXDATE.length() ) > 0 && eRuleStr.indexOf( DATE_TIME ) < 0 )
                    {
                        dE = new DateList( dateValues, Value.DATE );
                    }
                    else
                    {
                        dE = new DateList( dateValues, Value.DATE_TIME );
                    }

                    if( dE != null && !dE.isEmpty() )
                    {
                        for( int i = 0; i < dE.size(); i++ )
                        {
                            dList.remove( dE.get( i ) );
                        }
                    }
                }
            }
        }

        return dList;
    }

}
