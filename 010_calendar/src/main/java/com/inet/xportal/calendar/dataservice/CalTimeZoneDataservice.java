/*
 * Answers calendar/timezone with the time zone list from TimeZoneFactory's current factory,
 * ignoring the action and every request parameter.
 */
package com.inet.xportal.calendar.dataservice;

import com.inet.xportal.calendar.TimeZoneFactory;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named("calendartimezone")
@XPortalDataService(description = "Caldav service")
@XPortalPageRequest(uri = "calendar/timezone", inherit = true, result = "json-xstream")
public class CalTimeZoneDataservice extends DataServiceMarker {

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The factory is fetched from TimeZoneFactory.INSTANCE on each call, so the list comes
        // from whatever factory it holds at that moment.
        return new ObjectWebDataservice(TimeZoneFactory.INSTANCE.factory().timeZoneList());
    }
}
