/*
 * Handles calendar/published: it returns the current user's published events that fall inside a
 * day, week or month window. The "mode" parameter picks the window and "datetime" (default now)
 * anchors it; weekly is used for any other mode. The inherited service(result, dater) turns the
 * headers into DTOs for that window, and the count is the size of that list.
 */
package com.inet.xportal.calendar.cmmservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.dataservice.AbstractCalReportDataservice;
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

@Named("calendarpublished")
@XPortalDataService(
		roles={"$community"},
		description="Published Calendar service")
@XPortalPageRequest(
		uri="calendar/published",
		inherit=true,
		result="json-xstream")
public class CalPublishedDataservice extends AbstractCalReportDataservice {
	
	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> parameters) throws WebOSBOException {
		
		String mode = XParamUtils.getString("mode", parameters);
    	
    	long dateTime = XParamUtils.getLong("datetime", parameters, new Date().getTime());
    	
    	Date[] dater = null;
    	// Each DateTimeUtil call returns a two-element array of window start and end, which become
    	// sdate and edate of the query.
    	if ( "daily".equalsIgnoreCase(mode) ) {
    		dater = DateTimeUtil.getSEDay(new Date(dateTime));
    	}
    	else if ( "monthly".equalsIgnoreCase(mode) ) {
    		dater = DateTimeUtil.getSEMonth(new Date(dateTime), 6, 14);
    	}
    	else {
    		dater = DateTimeUtil.getSEWeek(new Date(dateTime));
    	}
    	
		// The "publish" mode selects the published-events query for the current principal.
		final SearchDTO<CalHeader> result = CaldFactoryManager.INSTANCE.service().queryCalendar(
			SecurityUtil.getPrincipal(), "publish", dater[0].getTime(), dater[1].getTime());
			
		final List<CalHeaderDTO> collection = this.service(result, dater);
		
		// The total is the size of the converted list, not a count reported by the query.
		return new ObjectWebDataservice(new SearchDTO<CalHeaderDTO>(collection, collection.size()));
	}

}
