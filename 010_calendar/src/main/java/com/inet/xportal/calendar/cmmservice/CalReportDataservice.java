/*
 * Lists the current user's calendar report entries for one day, week or month around a given
 * instant. The mode parameter decides how DateTimeUtil computes the start and end dates.
 * queryCalendar then fetches entries of kind report within that millisecond range. The inherited
 * service(list, dates) step turns them into the list that is returned inside a SearchDTO, with the
 * list size as the total.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.dataservice.AbstractCalReportDataservice;
import com.inet.xportal.calendar.utils.DateTimeUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("calendarreports")
@XPortalDataService(roles = "$community", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/reports", inherit = true, result = "json-xstream")
public class CalReportDataservice extends AbstractCalReportDataservice {

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> requestParam) throws WebOSBOException {

        final String mode = XParamUtils.getString("mode", requestParam);
        // datetime is read as epoch milliseconds. When the parameter is absent the current time is
        // used, so a bare request reports on the present period.
        final long datetime = XParamUtils.getLong("datetime", requestParam, System.currentTimeMillis());
        Date[] SEDates = null;

        // start/end dates of the requested period; weekly when mode is neither daily nor monthly
        if ("daily".equalsIgnoreCase(mode)) {
            SEDates = DateTimeUtil.getSEDay(new Date(datetime));
        } else if ("monthly".equalsIgnoreCase(mode)) {
            SEDates = DateTimeUtil.getSEMonth(new Date(datetime), 6, 14);
        } else {
            SEDates = DateTimeUtil.getSEWeek(new Date(datetime));
        }

        // Index 0 is the start and index 1 the end of the range, each passed to queryCalendar as
        // milliseconds.
        List lstCal = service(CaldFactoryManager.INSTANCE.service().queryCalendar(SecurityUtil.getPrincipal(), "report", SEDates[0].getTime(),
                SEDates[1].getTime()), SEDates);

        return new ObjectWebDataservice(new SearchDTO(lstCal, lstCal.size()));
    }
}
