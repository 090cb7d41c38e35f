/*
 * Computes, from a start time and a duration in hours, when the working duration ends and an
 * appointment slot, and returns both as a two-element Date array {end of duration, slot}. The
 * public overloads pull a department's settings (maximum appointments per day, worktime minutes,
 * weekly schedule, Saturday mode) and pass them to findWorkingDate, with mode 0 for available
 * dates and mode 1 for process dates. findWorkingDate walks forward day by day and subtracts each
 * day's working minutes, skipping Sundays and non-working holidays loaded from ExpwayUtilBO. It
 * then picks a morning or afternoon slot, spread by how many appointments TaskRequestBO already
 * counts on that day. The slot helpers share the caller's Calendar, which timeBuilder moves to the
 * chosen minute.
 */
package com.inet.xportal.framecore.bo;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.model.SpecialDay;
import com.inet.xportal.expressway.util.DateUtils;
import com.inet.xportal.framecore.data.AppointmentSchedule;
import com.inet.xportal.framecore.model.DeptAdditional;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.context.WebContext;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("FrameCoreUtilBO")
public class FrameCoreUtilBO {

	private static final Logger logger = LoggerFactory.getLogger(FrameCoreUtilBO.class);
	
	@Inject private TaskRequestBO requestBO;

	@Inject private ExpwayUtilBO expwayBO;

	public TaskRequestBO getTaskRequestBO() {
		return requestBO;
	}

	public Date[] findAvailableDate(String organId, int durrationHours) {
		return findAvailableDate(organId, new Date(), durrationHours);
	}
	
	public Date[] findAvailableDate(String organId, Date submited, int durrationHours) {
		DeptAdditional deptAdditional = getDeptAdditional(organId);
		return findAvailableDate(deptAdditional, submited, durrationHours);
	}

	/**
	 * Fetches DeptAdditionalBO from the WebContext bean cache on each call, then loads the
	 * department settings keyed by organId.
	 */
	public DeptAdditional getDeptAdditional(String organId) {
		DeptAdditionalBO deptAdditionalBO = WebContext.INSTANCE.cache().getBean(DeptAdditionalBO.class);
		return deptAdditionalBO.loadAddOrganId(organId);
	}

	/**
	 * deptAdditional must be non-null; its appointments list is handed over by reference, so
	 * findWorkingDate may add entries to it.
	 */
	public Date[] findAvailableDate(DeptAdditional deptAdditional, Date submited, int durrationHours) {
		return findAvailableDate(
						submited,
						durrationHours,
						deptAdditional.getMaxAppt(),
						deptAdditional.getWorktime(),
						deptAdditional.getAppointments(),
						deptAdditional.getSaturdayState()
						);
	}
	
	/**
	 * Runs mode 1, which clears the department's appointments list in place and rebuilds it from
	 * worktime and the Saturday mode.
	 */
	public Date[] findProcessDate(DeptAdditional deptAdditional, Date effectDate, int durrationHours) {
		return findProcessDate(
						effectDate,
						durrationHours,
						deptAdditional.getMaxAppt(),
						deptAdditional.getWorktime(),
						deptAdditional.getAppointments(),
						deptAdditional.getSaturdayState()
						);
	}

	public Date[] findAvailableDate(Date effectDate, int durrationHours, int maxAppt, int[] worktime, List<AppointmentSchedule> schedule, int saturdayState) {
		return findWorkingDate(effectDate, durrationHours, maxAppt, worktime, schedule, saturdayState, 0);
	}

	public Date[] findProcessDate(Date effectDate, int durrationHours, int maxAppt, int[] worktime, List<AppointmentSchedule> schedule, int saturdayState) {
		return findWorkingDate(effectDate, durrationHours, maxAppt, worktime, schedule, saturdayState, 1);
	}
	
	/**
	 * worktime holds four minute-of-day values: morning start, morning end, afternoon start and
	 * afternoon end, and every step below reads all four. Returns {time the duration ends,
	 * appointment slot}.
	 */
	private Date[] findWorkingDate(Date effectDate, int durrationHours, int maxAppt, int[] worktime, List<AppointmentSchedule> schedule, int saturdayState, int mode) {
        int minutesDistance = durrationHours * 60;
        logger.debug("Schedule calculation with durration {} minutes", minutesDistance);
        // A non-positive maxAppt falls back to 48, so each later division by maxAppt has a
        // positive divisor.
        if (maxAppt <= 0) maxAppt = 48;
        // Mode 1 empties the caller's list, so only the default weekday entry and the Saturday
        // entry added below apply.
        if (mode ==1) {
        	schedule.clear();
        }
        // An empty list gets a Monday to Friday entry built from worktime, added to the caller's
        // own list.
        if (CollectionUtils.isEmpty(schedule)) {
        	AppointmentSchedule st = new AppointmentSchedule();
        	st.setDayofweek(new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY});
        	st.setSchedule(new int[] {worktime[0], worktime[1], worktime[2], worktime[3]});
            schedule.add(st);
        }
        logger.debug("Working AMtime form {} to {}", worktime[0], worktime[1]);
        // With worktime {480, 690, 810, 1020} the morning holds 210 minutes and the full day 420.
        int amOnWorking = worktime[1] - worktime[0];
        logger.debug("Working AMtime form {} to {}", worktime[2], worktime[3]);
        int dayOnWorking = amOnWorking + worktime[3] - worktime[2];
        int saturdayHours = 0;
        if (saturdayState == 0) {//ko lam viec
        	saturdayHours=0;
        }
        // Saturday mode 1 counts only the morning minutes; any value other than 0 or 1 counts a
        // full day.
        if (saturdayState == 1) {//lam mot nua ngay
            saturdayHours = amOnWorking;
        } else if (saturdayState != 0) {//lam ca ngay
            saturdayHours = dayOnWorking;
        }
        if (mode == 1) {
            // The half-day Saturday entry gets an afternoon whose start equals its end.
            if (saturdayState == 1) { 
            	AppointmentSchedule st = new AppointmentSchedule();
            	st.setDayofweek(new int[] {Calendar.SATURDAY});
            	st.setSchedule(new int[] {worktime[0], worktime[1], worktime[2], worktime[2]});
                schedule.add(st);
            }
            if (saturdayState == 2 ) {//lam ca ngay
            	AppointmentSchedule st = new AppointmentSchedule();
            	st.setDayofweek(new int[] {Calendar.SATURDAY});
            	st.setSchedule(new int[] {worktime[0], worktime[1], worktime[2], worktime[3]});
                schedule.add(st);
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(effectDate);
        // Minute of day of the start time, raised to the opening minute if earlier; a later start
        // is kept as is.
        int orgnizeTime = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
        if (orgnizeTime < worktime[0])
        	orgnizeTime = worktime[0];
        Map<Long,SpecialDay> yearHolidays = new HashMap<Long,SpecialDay>();
        // Holidays are loaded for the year of the start time and keyed by SpecialDay.getDate();
        // the lookups below use DateUtils.getDate(...).getTime(), so both must produce the same
        // day value.
        SearchDTO sdto = expwayBO.yearHoliday(calendar.getTimeInMillis());
        if (sdto != null && sdto.getTotal() > 0) {
			for (SpecialDay specialDay : (List<SpecialDay>) sdto.getItems()) {
				yearHolidays.put(specialDay.getDate(), specialDay);
			}
        }
        
        // consume the working minutes day by day
        int lastRemain = minutesDistance;
        while (minutesDistance > 0) {
            // lastRemain keeps the minutes still owed when the final day begins, and is used
            // afterwards to place the end time.
            lastRemain = minutesDistance;
            Date current = DateUtils.getDate(calendar.getTime());
    		SpecialDay special = yearHolidays.get(current.getTime());
            // A day counts as working when it is not a holiday, or is a holiday marked workforced;
            // other holidays consume nothing.
            if (special == null || special.isWorkforced()) {
                logger.debug("This time {} is working, minutes is remain {}", current, minutesDistance);
                logger.debug("currentHour {}, worktime {}", orgnizeTime, worktime[0]);
                // Minutes already past the opening are taken off the day's capacity. Example:
                // start 09:00 (540), opening 480, 120 minutes owed: 120 - (420 - 60) = -240, so
                // the loop ends on this day.
                int currentHour = orgnizeTime - worktime[0];
                // Sundays never consume minutes, even when a holiday marks them workforced.
                if (!DateUtils.isSunday(current)) {
                    if (special != null) {//holiday
                        logger.debug("This time {} is working holidays, halfofday {}", special, special.isHalfofday());
                        // A workforced half-day holiday offers only the morning minutes.
                        if (special.isHalfofday()) {
                            minutesDistance = minutesDistance - (amOnWorking - currentHour);
                        } else {//whole of day
                        	minutesDistance = minutesDistance - (dayOnWorking -  currentHour);
                        }
                    } else {
                        if (DateUtils.isSaturday(current)) {
                            logger.debug("This saturday {} must work {} of day", current, saturdayHours);
                            minutesDistance = minutesDistance - (saturdayHours -  currentHour);
                        } else {
                            minutesDistance = minutesDistance - (dayOnWorking -  currentHour);
                        }
                    }
                }
            }
            // While minutes are still owed, the calendar moves to the opening minute of the next
            // day, so orgnizeTime becomes worktime[0]. Example: 600 minutes from Monday 09:00
            // leave 240, so Tuesday starts at 480 with lastRemain 240.
            if (minutesDistance > 0 ) {
                calendar.set(Calendar.HOUR_OF_DAY, worktime[0]/60);
                calendar.set(Calendar.MINUTE, worktime[0]%60);
                calendar.add(Calendar.DAY_OF_YEAR, +1);
                orgnizeTime = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
            }
        }
        logger.debug("After {} minutes calc working time is {}", minutesDistance, DateUtils.getDate(calendar.getTime()));
        Calendar withDuration = Calendar.getInstance();
        withDuration.setTime(calendar.getTime());
        // The end time is a straight minute sum of the final day's start and the owed minutes: 540
        // + 120 = 660 gives 11:00, and the Tuesday example gives 480 + 240 = 720, which is 12:00.
        withDuration.set(Calendar.HOUR_OF_DAY, (orgnizeTime + lastRemain)/60);
        withDuration.set(Calendar.MINUTE, (orgnizeTime + lastRemain)%60);
        
        //calculate morning, afternoon schedule time
        int maxdate = calendar.get(Calendar.DAY_OF_WEEK);
        // daysch and timesch hold the {start, end} minutes of the morning and afternoon sessions
        // for the weekday in maxdate (Calendar's 1 for Sunday through 7 for Saturday).
        int[] daysch = new int[] {0 ,0};
        int[] timesch = new int[] {0 , 0};
        // A day can take a slot only while its booked count is below maxAppt.
        int cnt = (int) getTaskRequestBO().countAppointmentOnDate(calendar.getTime());
        if (cnt < maxAppt) {
            // Sessions default to worktime and are replaced by the first schedule entry matching
            // that weekday, or zeroed when no entry matches.
            Object[] rs = getSchedule(schedule, worktime, maxdate);
            daysch = (int[])rs[0];
            timesch = (int[])rs[1];
            logger.debug("Get schedule on {} and {} in schedule", daysch[0], timesch[0]);
    		SpecialDay special = yearHolidays.get(DateUtils.getDate(calendar.getTime()).getTime());
            logger.debug("schedule on {}  is checked with special day {} ", calendar.getTime(), special);
           
            if (special == null || special.isWorkforced()) {
                logger.debug("schedule on {} found ", calendar.getTime());
                // orgnizeTime + lastRemain is the minute of day when the duration ends. For -330 with
                // an 8:00 opening this is 600 (10:00), which is before the 690 morning end.
                if (daysch[0] > 0  && orgnizeTime + lastRemain < daysch[1]) {//morning
                    // The slot is the later of the spread time and the end of the duration, so it
                    // never falls before the work is done.
                    int ndayTime = getAlphaTime(maxAppt, cnt, daysch);
                    if (ndayTime < orgnizeTime + lastRemain) {
                        return new Date[] {withDuration.getTime(), timeBuilder(calendar, orgnizeTime + lastRemain)};
                    } else {
                        return new Date[] {withDuration.getTime(), timeBuilder(calendar, ndayTime)};
                    }
                } else 
                if (timesch[0]>0 && orgnizeTime + lastRemain < timesch[1]) {//afternoon
                    int ntimeTime = getAlphaTime(maxAppt, cnt, timesch);
                    if (ntimeTime < orgnizeTime + lastRemain) {
                        return new Date[] {withDuration.getTime(), timeBuilder(calendar, orgnizeTime + lastRemain)};
                    } else {
                        return new Date[] {withDuration.getTime(), timeBuilder(calendar, ntimeTime)};
                    }
                }
            }
        }
        
        // Reached when that day is full, is a non-working holiday, or ends after both sessions;
        // the search then moves forward one day at a time.
        daysch[0]=0;
        timesch[0]=0;
        while(daysch[0] == 0 && timesch[0] == 0) {//if full of schedule
            // maxdate follows calendar's weekday and wraps from 7 back to 1.
            maxdate += 1;
            calendar.add(Calendar.DAY_OF_YEAR, +1);
            if (maxdate > calendar.getMaximum(Calendar.DAY_OF_WEEK)){
                maxdate = calendar.getMinimum(Calendar.DAY_OF_WEEK);
            }
            cnt = (int) getTaskRequestBO().countAppointmentOnDate(calendar.getTime());
            // A day qualifies only when it has fewer than maxAppt bookings, has a schedule entry
            // for its weekday with a non-zero session start, and is not a non-workforced holiday;
            // the loop repeats until one does.
            if (cnt < maxAppt) {
                getSchedule(daysch, timesch, schedule, maxdate);
                logger.debug("Get schedule on {} and {} in schedule", daysch[0], timesch[0]);
                if(daysch[0] != 0 || timesch[0] != 0) {//tim thay walkin
                	//phai so voi holidays
            		SpecialDay special = yearHolidays.get(DateUtils.getDate(calendar.getTime()).getTime());
                    logger.debug("schedule on {}  is checked with special day {} ", calendar.getTime(), special);
                    if (special != null && !special.isWorkforced()){
                		daysch[0] = 0; timesch[0] = 0;
                	}
                }
            }
        }
		int newTime =0;
        // This slot is spread by the new day's own count cnt and, unlike the first path, is not
        // compared with the duration end.
        if (daysch[0] > 0) {//morning
        	if (maxAppt > 0)
        		newTime = getAlphaTime(maxAppt, cnt, daysch);
        	else
        		newTime = daysch[0];
            logger.debug("schedule on {} found morning", newTime);
            return new Date[] {withDuration.getTime(), timeBuilder(calendar, newTime)};
        } else if (timesch[0] > 0) {
        	if (maxAppt > 0)
        		newTime = getAlphaTime(maxAppt, cnt, timesch);
        	else
        		newTime = timesch[0];
            logger.debug("schedule on {} found afternoon", newTime);
            return new Date[] {withDuration.getTime(), timeBuilder(calendar, newTime)};
        }
        // Reached only when the found session starts are not positive; the original effectDate is
        // then returned as the slot.
        return new Date[] {withDuration.getTime(), effectDate};
	}

	/**
	 * Spreads bookings evenly over a session as start + length * cnt / maxAppt in integer maths.
	 * Example: session {480, 690}, cnt 12, maxAppt 48 gives 480 + 2520 / 48 = 532.
	 */
	private int getAlphaTime(int maxAppt, int cnt, int[] timesch) {
		if (maxAppt > 0){
			return timesch[0] + (timesch[1]-timesch[0]) * cnt / maxAppt;
		}
		return 0;
	}

	/**
	 * Moves the shared calendar to the given minute of day and rounds the minutes down to a
	 * multiple of ten: 532 becomes 8:50 (52 - 2). Seconds and milliseconds keep their previous
	 * values.
	 */
	private Date timeBuilder(Calendar calendar, int newTime) {
		calendar.set(Calendar.HOUR_OF_DAY, newTime/60);
		calendar.set(Calendar.MINUTE, newTime%60 - newTime%10);
		return calendar.getTime();
	}
	
	/**
	 * A null or empty weekday list matches every day.
	 */
	private boolean matchWithDOW(int[] dow, int index ) {
		if (dow != null && dow.length > 0) {
			for (int i : dow) {
				if (i == index)
					return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Fills the two arrays in place from the first entry whose weekdays match. An entry with two
	 * or fewer schedule values has no afternoon, and no match zeros both sessions.
	 */
	private void getSchedule(int[] daysch, int[] timesch,
			List<AppointmentSchedule> schedule, int maxdate) {
		for (AppointmentSchedule s : schedule) {
			if (matchWithDOW(s.getDayofweek(), maxdate)) {
				daysch[0] = s.getSchedule()[0];
				daysch[1] = s.getSchedule()[1];
				if (s.getSchedule().length>2) {
					timesch[0] = s.getSchedule()[2];
					timesch[1] = s.getSchedule()[3];
				} else {
					timesch[1] = 0;
					timesch[0] = 0;
				}
				return;
			}
		}
		timesch[1] = 0;
		timesch[0] = 0;
		daysch[1] = 0;
		daysch[0] = 0;
		
	}

	/**
	 * Starts from worktime; a non-empty list overrides it with its first matching entry, or zeros
	 * it when nothing matches.
	 */
	private Object[] getSchedule(List<AppointmentSchedule> schedule, int[] worktime, int maxdate) {
		int[] daysch = new int[] {worktime[0], worktime[1]};
		int[] timesch = new int[] {worktime[2], worktime[3]};
		if (!CollectionUtils.isEmpty(schedule)) {
			getSchedule(daysch, timesch, schedule, maxdate);
			return new Object[] {daysch, timesch};
		} else {
			return new Object[] {daysch, timesch};
		}
	}
}
