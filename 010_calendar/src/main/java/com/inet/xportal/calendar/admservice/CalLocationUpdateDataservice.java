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

import org.apache.shiro.util.StringUtils;

/**
 * Updates an existing location, keyed by the uuid in the posted model.
 */
@Named("caldavcalendarlocationupdate")
@XPortalDataService(roles = "$firm_admin", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/location/update", transaction = true,result = "json-xstream")
public class CalLocationUpdateDataservice extends DataServiceMarker {

    @Inject
    private CalLocationBO locationBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> jsonData) throws WebOSBOException {
        CalLocation locationModel = action.getModel(CalLocation.class);
        // When the site is found, the caller's firm prefix (as create stores it) overrides any
        // firmshare in the request body before the update below stores it.
        SiteDTO site = SiteManager.INSTANCE.cache().findByPrefix(action.getSitePrefix());
        if (site != null) {
            locationModel.setFirmshare(action.getFirmPrefix());
        }
        if (StringUtils.hasLength(locationModel.getUuid())) {
            // The write happens only if a record with this uuid exists under the caller's firm prefix,
            // as delete looks it up; otherwise nothing is stored.
            CalLocation loc = locationBO.loadByFirmShare(locationModel.getUuid(), action.getFirmPrefix());
            if (loc != null) {
                locationBO.update(loc.getUuid(), locationModel);
            }
        }
        // The posted model is echoed back whether or not an update took place.
        return new ObjectWebDataservice(locationModel);
    }

}
