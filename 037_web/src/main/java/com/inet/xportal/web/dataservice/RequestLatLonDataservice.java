/*
 * Reports the caller's location, taken from the action, as a two-element array {latitude,
 * longitude} for the request/latlon page. When no location is known, it reports {0, 0}.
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
 * To get Latitude, Longitude. <p/>
 * 
 */
@Named("requestlatlon")
@XPortalDataService(description = "Request Latitude/Longitude service")
@XPortalPageRequest(uri = "request/latlon", result = "json-xstream", inherit = true)
public class RequestLatLonDataservice extends DataServiceMarker {

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params)
        throws WebOSBOException {
        // getLocation is read again on each use below, so this check only guards against a null
        // location.
        if (action.getLocation() != null) {
            return new ObjectWebDataservice<double[]>(new double[] { action.getLocation().latitude,
                action.getLocation().longitude });
        }
        // Keeps the array at two elements when no location is known, so clients can index it the
        // same way. A real fix at 0,0 looks the same as no fix.
        return new ObjectWebDataservice<double[]>(new double[] { 0, 0 });

    }
}
