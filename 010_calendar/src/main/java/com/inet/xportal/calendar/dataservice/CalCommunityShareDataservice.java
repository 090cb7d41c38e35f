/*
 * Answers calendar/community/share with the list of firm calendar names from the publish side of
 * CaldFactoryManager; it reads no request parameters and needs no date range or message id.
 */
package com.inet.xportal.calendar.dataservice;

import com.inet.xportal.calendar.api.CaldFactoryManager;
import com.inet.xportal.calendar.data.CalHeaderDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("calendarcommunityshare")
@XPortalDataService(description = "Community Calendar service")
@XPortalPageRequest(uri = "calendar/community/share", inherit = true, result = "json-xstream")
public class CalCommunityShareDataservice extends AbstractCalReportDataservice {

    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.web.interfaces.DataServiceMarker#service(com.inet.xportal
     * .web.action.AbstractBaseAction, java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        // Group Calendar
        List<String> firmCalendar = CaldFactoryManager.INSTANCE.publish().firmCalendar();
        // The list is wrapped as a plain list response rather than a SearchDTO, so no separate
        // total is attached.
        return new ListWebDataservice(firmCalendar);
    }

}
