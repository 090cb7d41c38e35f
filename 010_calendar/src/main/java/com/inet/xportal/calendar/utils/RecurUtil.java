/*
 * Builds RRULE text from request parameters. recurBuilder reads the mode, interval and weekday or
 * month-day lists and, if the DTO's until is zero or negative, writes back a default six months
 * from now. It then delegates to daily, weekly or monthly, which each fill an ical4j Recur and
 * return its string form. A missing or unknown mode leaves the DTO untouched.
 */
package com.inet.xportal.calendar.utils;

import com.inet.xportal.calendar.data.RecurDTO;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

/**
 * Recurrence helper
 */
public class RecurUtil 
{
 
    /**
     * Input day codes are checked against this list exactly, so lowercase codes such as "mo" are
     * dropped.
     */
    public static final List<String> WEEK_DAY = CollectionUtils.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");
   
    /**
     * The interval falls back to 1 when the parameter is absent; until is always written back
     * before the rule is built, so the DTO and the rule agree.
     */
    public static void recurBuilder(final RecurDTO dto, final Map<String, Object> params)
    {
        final String rrmode = XParamUtils.getString("rrmode", params);
        final int interval = XParamUtils.getInteger("interval", params, 1);
        Calendar until = Calendar.getInstance();
        until.add(Calendar.MONTH, 6);
        
        if ("DAILY".equalsIgnoreCase(rrmode))
        {
            if (dto.getUntil() <= 0)
            {
                dto.setUntil(until.getTime().getTime());
            }
            final String wkdays = XParamUtils.getString("wkdays", params);
            // Weekdays are split on commas without trimming, so with "MO, TU" the entry " TU"
            // fails the WEEK_DAY check and is dropped.
            final String rule = daily(new Date(dto.getUntil()), interval, StringUtils.hasLength(wkdays) ? CollectionUtils.asList(wkdays.split(",")) : null );
            dto.setRrule( rule);
        }
        else 
        if ("WEEKLY".equalsIgnoreCase(rrmode))
        {
            if (dto.getUntil() <= 0)
            {
                dto.setUntil(until.getTime().getTime());
            }
            final String wkdays = XParamUtils.getString("wkdays", params);
            // The empty week-number array means the weekly rule never gets BYWEEKNO from this
            // path.
            final String rule = weekly(new Date(dto.getUntil()), interval, StringUtils.hasLength(wkdays) ? CollectionUtils.asList(wkdays.split(",")) : null, new int[]{} );
            dto.setRrule( rule );
        }
        else 
        if ("MONTHLY".equalsIgnoreCase(rrmode))
        {            
            if (dto.getUntil() <= 0)
            {
                dto.setUntil(until.getTime().getTime());
            }
            final String wkdays = XParamUtils.getString("wkdays", params);
            final String mdays = XParamUtils.getString("monthdays", params);
            // Month-day entries are trimmed before parsing, unlike weekday entries; out-of-range
            // numbers are filtered later in monthly.
            List<Integer> monthDays = new ArrayList<Integer>();
            if (StringUtils.hasLength(mdays))
            {
                String[] arr = mdays.split(",");
                for (String s : arr)
                {
                    try
                    {
                        monthDays.add( Integer.parseInt(s.trim()));
                    }
                    catch (NumberFormatException e)
                    {
                        // Non-numeric entries are skipped.
                    }
                }
            }
            // Months are passed as null, so no BYMONTH is added here.
            final String rule = monthly(new Date(dto.getUntil()), interval, StringUtils.hasLength(wkdays) ? CollectionUtils.asList(wkdays.split(",")) : null, null, monthDays );
            dto.setRrule( rule);
        }
    }

    /**
     * An interval of zero or less is not set on the rule. Example: an interval of 2 with MO and FR
     * gives a rule with FREQ=DAILY, INTERVAL=2 and BYDAY=MO,FR up to until.
     */
    public static String daily(final Date until, final int interval, final List<String> weekDays)
    {
        Recur recur = new Recur("DAILY", until );
        if (interval > 0)
            recur.setInterval(interval);
        if (!CollectionUtils.isEmpty(weekDays))
        {
            for(String wday : weekDays)
            {
                if (WEEK_DAY.contains(wday))
                    recur.getDayList().add( new WeekDay(wday));
            }
        }
        return recur.toString();
    }

    /**
     * The week numbers are varargs, so calling with none gives an empty array; a null array is
     * also accepted.
     */
    public static String weekly(final Date until, final int interval, final List<String> weekDays, final int ... weekNo)
    {
        Recur recur = new Recur("WEEKLY", until );
        if (interval > 0)
            recur.setInterval(interval);
        if (!CollectionUtils.isEmpty(weekDays))
        {
            for(String wday : weekDays)
            {
                if (WEEK_DAY.contains(wday))
                    recur.getDayList().add( new WeekDay(wday));
            }
        }
        if (weekNo != null)
        {
            for(int wkno : weekNo)
            {
                // Only week numbers 1 to 53 are kept.
                if (wkno > 0 && wkno < 54)
                    recur.getWeekNoList().add( wkno );
            }
        }
        return recur.toString();
    }
    
    public static String monthly(final Date until, final int interval, final List<String> weekDays, final List<Integer> months, final List<Integer> days)
    {
        Recur recur = new Recur("MONTHLY", until );
        if (interval > 0)
            recur.setInterval(interval);
        if (!CollectionUtils.isEmpty(weekDays))
        {
            for(String wday : weekDays)
            {
                if (WEEK_DAY.contains(wday))
                    recur.getDayList().add( new WeekDay(wday));
            }
        }

        if (!CollectionUtils.isEmpty(months))
        {
            for(int month : months)
            {
                // Only months 1 to 12 are kept.
                if (month > 0 && month < 13)
                    recur.getMonthList().add( month );
            }
        }
        
        if (days != null)
        {
            for(int day : days)
            {
                // Only days 1 to 31 are kept, so negative month days that count from the month's
                // end are dropped.
                if (day > 0 && day < 32)
                    recur.getMonthDayList().add( day );
            }
        }
        
        return recur.toString();
    }
}
