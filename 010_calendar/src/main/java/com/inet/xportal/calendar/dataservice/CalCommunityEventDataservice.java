/*
 * Answers calendar/community/search requests with the community events that fall within a day,
 * week or month around a requested instant. The mode parameter picks which DateTimeUtil helper
 * builds the two-element date range. The caller's principal decides whether the query runs through
 * the service side or the publish side of CaldFactoryManager. The raw headers are then passed to
 * the inherited service(SearchDTO, Date[]), which keeps only those that DateListEffected marks as
 * active in that range.
 */
package com.inet.xportal.calendar.dataservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.data.CalHeaderDTO;
import com.inet.xportal.calendar.model.CalHeader;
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

import org.apache.shiro.util.StringUtils;

@Named("calendarcommunitysearchs")
@XPortalDataService(description = "Community Calendar service")
@XPortalPageRequest(uri = "calendar/community/search", inherit = true, result = "json-xstream")
public class CalCommunityEventDataservice extends AbstractCalReportDataservice {

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        // Report Mode
        String mode = XParamUtils.getString("mode", params);
        // When datetime is absent, the range is built around the current time.
        long datetime = XParamUtils.getLong("datetime", params, new Date().getTime());

        Date[] peroiods = null;
        // The match ignores case, and any other or missing mode, including null, falls through to
        // the weekly range.
        if ("daily".equalsIgnoreCase(mode)) {

            peroiods = DateTimeUtil.getSEDay(new Date(datetime));

        } else if ("monthly".equalsIgnoreCase(mode)) {

            peroiods = DateTimeUtil.getSEMonth(new Date(datetime), 6, 14);

        } else {

            peroiods = DateTimeUtil.getSEWeek(new Date(datetime));
        }

        // Online
        SearchDTO<CalHeader> result = null;
        String principal = SecurityUtil.getPrincipal();
        // A non-empty principal means a signed-in user; otherwise the query runs in publisher
        // mode, scoped by the firmshare and keyword parameters instead of a user.
        if (StringUtils.hasLength(principal)) {

            result = CaldFactoryManager.INSTANCE.service().queryCalendar(principal, "community", peroiods[0].getTime(),
                    peroiods[1].getTime());

        } else {

            // Publisher Mode with firmshare
            result = CaldFactoryManager.INSTANCE.publish().queryCalendar(XParamUtils.getString("firmshare", params),
                    XParamUtils.getString("keyword", params), peroiods[0].getTime(), peroiods[1].getTime());
        }

        // Pickup valiable events
        List<CalHeaderDTO> effectiveEventHeaders = service(result, peroiods);
        // The reported total is the size of the filtered list, not the query's own total, so the
        // count matches the items sent.
        return new ObjectWebDataservice(new SearchDTO<>(effectiveEventHeaders, effectiveEventHeaders.size()));
    }
}
