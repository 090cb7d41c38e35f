/*
 * Seeds the system holiday calendar for the current year from a scheduled job. A run stores
 * nothing when any system entry for the year already exists; otherwise it builds five holiday
 * headers, two from lunar dates converted to solar dates and three on fixed solar dates. One
 * Calendar is reused throughout, so later dates keep the time of day and year set by earlier
 * steps. calendarComposer completes each header, computes its end from the ISO duration,
 * serializes it to iCalendar bytes and stores it through headerBO.
 */
package com.inet.xportal.calendar.scheduler;

import com.inet.xportal.calendar.TimeZoneFactory;
import com.inet.xportal.calendar.bo.CalHeaderBO;
import com.inet.xportal.calendar.model.CalHeader;
import com.inet.xportal.calendar.utils.CDateTimeUtil;
import com.inet.xportal.calendar.utils.CalUtil;
import com.inet.xportal.calendar.utils.MessageComposer;
import com.inet.xportal.nosql.web.scheduler.SchedulerBizBase;
import com.inet.xportal.web.annotation.XPortalCronExpression;
import com.inet.xportal.web.util.LunarUtil;
import com.inet.xportal.web.util.VietCalendarUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Dur;
import net.fortuna.ical4j.model.TimeZone;
import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;

@Named("SystemCalendarScheduler")
@XPortalCronExpression(expression = "0 0 1 * * ? *")
public class SystemCalendarScheduler extends SchedulerBizBase {

    @Inject
    private CalHeaderBO headerBO;

    @Override
    protected void biz(JSONObject jsonObject) {
        Calendar calendar = Calendar.getInstance();
        int sysCalendarYear = calendar.get(Calendar.YEAR);
        long count = headerBO.countSysCalByYear(sysCalendarYear);
        if (count > 0)
            return;
        CalHeader lunarNewYear = new CalHeader();
        lunarNewYear.setSummary("Lunar New Year");
        lunarNewYear.setSyscalyear(sysCalendarYear);
        // The start day is the first day of the first lunar month of this year (as 009's holiday
        // rule "01/01/L" converts it), and the event lasts three days.
        int imonth = 1;
        int leap = LunarUtil.leapMonth(sysCalendarYear);
        int iday = 1;
        // Every holiday starts at 00:00:00.001, since these time fields are never reset further
        // down.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        // The result is read as day, month (1-based, hence the minus one below) and year.
        int[] vietDate = VietCalendarUtil.convertLunar2Solar(iday, imonth, sysCalendarYear, 0, VietCalendarUtil.VN_TIMEZONE);
        calendar.set(Calendar.DAY_OF_MONTH, vietDate[0]);
        calendar.set(Calendar.MONTH, vietDate[1] - 1);
        calendar.set(Calendar.YEAR, vietDate[2]);

        // P3D is an ISO 8601 duration of three days, which calendarComposer turns into the end
        // instant.
        calendarComposer(lunarNewYear, calendar.getTime().getTime(), String.format("P%dD", 3));

        CalHeader hungKingsDay = new CalHeader();
        hungKingsDay.setSummary("Hung Kings Commemorations");
        hungKingsDay.setSyscalyear(sysCalendarYear);
        imonth = 3;
        iday = 10;
        // The regular (non-leap) third month is used, so the leap flag passed is always 0.
        leap = 0;
        vietDate = VietCalendarUtil.convertLunar2Solar(iday, imonth, sysCalendarYear, leap, VietCalendarUtil.VN_TIMEZONE);
        calendar.set(Calendar.DAY_OF_MONTH, vietDate[0]);
        calendar.set(Calendar.MONTH, vietDate[1] - 1);
        calendar.set(Calendar.YEAR, vietDate[2]);
        calendarComposer(hungKingsDay, calendar.getTime().getTime(), String.format("P%dD", 1));

        CalHeader reunificationDay = new CalHeader();
        reunificationDay.setSummary("30/04 - Liberation Day/Reunification Day");
        reunificationDay.setSyscalyear(sysCalendarYear);
        // Only day and month change here; the year stays the one returned by the Hung Kings
        // conversion, and the same holds for the next two holidays.
        calendar.set(Calendar.DAY_OF_MONTH, 30);
        calendar.set(Calendar.MONTH, Calendar.APRIL);
        calendarComposer(reunificationDay, calendar.getTime().getTime(), String.format("P%dD", 1));

        CalHeader workersDay = new CalHeader();
        workersDay.setSummary("01/05 - International Workers&apos; Day");
        workersDay.setSyscalyear(sysCalendarYear);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.MAY);
        calendarComposer(workersDay, calendar.getTime().getTime(), String.format("P%dD", 1));

        CalHeader nationalDay = new CalHeader();
        nationalDay.setSummary("02/09 - National Day (Vietnam)");
        nationalDay.setSyscalyear(sysCalendarYear);
        calendar.set(Calendar.DAY_OF_MONTH, 2);
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        calendarComposer(nationalDay, calendar.getTime().getTime(), String.format("P%dD", 1));
    }

    /**
     * Example: for P1D starting 30 April 00:00:00.001, the parsed duration has 1 day and zero
     * seconds, minutes, hours and weeks, so lend is 1 May 00:00:00.001. The header is then
     * composed into an ical4j calendar, written out as bytes and saved, and the returned id
     * becomes its uuid.
     */
    private void calendarComposer(CalHeader calDTO, long dateInMillis, String duration) {
        TimeZone tz = TimeZoneFactory.INSTANCE.factory().getDefaultTimeZone();
        calDTO.setTzId(tz.getID());
        calDTO.setCategory(CollectionUtils.asList("Holiday"));
        // TRANSPARENT is the iCalendar TRANSP value for an event that does not block busy time.
        calDTO.setTransparent("TRANSPARENT");
        calDTO.setLstart(dateInMillis);
        try {
            calDTO.setDtstart(CDateTimeUtil.makeCalDateTime(CalUtil.dateTimeMaker(dateInMillis, tz)).copy2CDateTime());
        } catch (Throwable e) {
            logger.debug("CalendarException:", e);
        }
        calDTO.setDuration(duration);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateInMillis);
        Dur dur = new Dur(calDTO.getDuration());
        calendar.add(Calendar.SECOND, dur.getSeconds());
        calendar.add(Calendar.MINUTE, dur.getMinutes());
        calendar.add(Calendar.HOUR_OF_DAY, dur.getHours());
        calendar.add(Calendar.DAY_OF_YEAR, dur.getDays());
        calendar.add(Calendar.WEEK_OF_YEAR, dur.getWeeks());
        calDTO.setLend(calendar.getTime().getTime());

        net.fortuna.ical4j.model.Calendar cal = new MessageComposer().composer(calDTO, null);
        // A null composer result skips saving, so that holiday is not stored.
        if (cal != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            CalendarOutputter outputter = new CalendarOutputter();
            try {
                outputter.output(cal, output);
                byte[] content = output.toByteArray();
                calDTO.setUuid(headerBO.saveCalendar(new ByteArrayInputStream(content), content.length, calDTO, "", "", ""));
            } catch (Throwable e) {
                logger.warn("System calendar created fail:", e);
            }
        }
    }
}
