/*
 * Lists the current user's report entries over a window that DateTimeUtil.getTopNOFWeek computes
 * from the topn parameter. The two returned dates bound the queryCalendar call in milliseconds.
 * The inherited service(list, dates) step shapes the result, and the list is returned in a
 * SearchDTO whose total is the list size.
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

@Named("calendarnexttop")
@XPortalDataService(roles = "$community", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/nexttop", transaction = true, result = "json-xstream")
public class CalReportNextDataservice extends AbstractCalReportDataservice {

    @Override
    protected WebDataService service(AbstractBaseAction action, final Map<String, Object> requestParam) throws WebOSBOException {

        // topn defaults to 7 when it is not supplied. It is handed unchanged to getTopNOFWeek, and
        // no range check happens in this method.
        final int benchDays = XParamUtils.getInteger("topn", requestParam, Integer.valueOf(7));

        Date[] SEDates = DateTimeUtil.getTopNOFWeek(benchDays);

        List lstCal = service(CaldFactoryManager.INSTANCE.service().queryCalendar(SecurityUtil.getPrincipal(), "report", SEDates[0].getTime(),
                SEDates[1].getTime()), SEDates);

        return new ObjectWebDataservice(new SearchDTO(lstCal, lstCal.size()));
    }
}
