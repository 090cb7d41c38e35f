/*
 * Handles a firm-admin JSON request that creates a calendar location. The request body is bound to
 * a CalLocation, the firm share may be set from the caller, and the model is stored through
 * CalLocationBO. The model is then returned with its new uuid.
 */
package com.inet.xportal.calendar.admservice;

import com.inet.xportal.calendar.bo.CalLocationBO;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.cache.SiteManager;
import com.inet.xportal.web.data.SiteDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("caldavcalendarlocationcreate")
@XPortalDataService(roles = "$firm_admin", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/location/create", transaction = true,result = "json-xstream")
public class CalLocationCreateDataservice extends DataServiceMarker {

    @Inject
    private CalLocationBO locationBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> jsonData) throws WebOSBOException {
        CalLocation locationModel = action.getModel(CalLocation.class);
        // When the site prefix matches a site, any firmshare sent by the client is replaced by
        // the caller's firm prefix, which the location search queries.
        SiteDTO site = SiteManager.INSTANCE.cache().findByPrefix(action.getSitePrefix());
        // If no site matches the prefix, the firmshare sent by the client is kept as it is.
        if (site != null) {
            locationModel.setFirmshare(action.getFirmPrefix());
        }
        // CalLocationBO.add passes firmshare, name and address to the base add together with the
        // model.
        String uuid = locationBO.add(locationModel);
        // The generated id is copied onto the model so the JSON response carries the uuid that
        // update expects as uuid and delete expects as "location".
        locationModel.setUuid(uuid);
        return new ObjectWebDataservice(locationModel);
    }
}
