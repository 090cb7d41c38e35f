/*
 * Returns the server's current time in milliseconds since the epoch for the request/militimer
 * page, which a client can compare with its own clock.
 */
package com.inet.xportal.web.dataservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

/**
 * Service to settle request yield. <p/>
 * 
 */
@Named("systemmilitimer")
@XPortalDataService(description = "System service")
@XPortalPageRequest(uri = "request/militimer", result = "json-xstream", inherit = true)
public class SystemTimmerDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The time is read fresh on every call; nothing is cached.
        return new ObjectWebDataservice<Long>(System.currentTimeMillis());
    }

}
