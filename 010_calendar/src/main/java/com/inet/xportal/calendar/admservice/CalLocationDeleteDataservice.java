package com.inet.xportal.calendar.admservice;

import com.inet.xportal.calendar.bo.CalLocationBO;
import com.inet.xportal.calendar.model.CalLocation;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * Deletes one location of the caller's firm, identified by the "location" parameter.
 */
@Named("caldavcalendarlocationdelete")
@XPortalDataService(roles = "$firm_admin", description = "Caldav service")
@XPortalPageRequest(uri = "calendar/location/delete", transaction = true,result = "json-xstream")
public class CalLocationDeleteDataservice extends DataServiceMarker {

    @Inject
    private CalLocationBO locationBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> jsonData) throws WebOSBOException {
        String uuid = XParamUtils.getString("location", jsonData);
        if (StringUtils.hasLength(uuid)) {
            // The lookup is scoped by the caller's firm prefix (as create and update store it), so a
            // uuid from another firm is never found here and never removed.
            CalLocation loc = locationBO.loadByFirmShare(uuid, action.getFirmPrefix());
            if (loc != null) {
                locationBO.remove(loc.getUuid());
                return new ObjectWebDataservice(loc);
            }
        }
        // A missing parameter or unknown location still gets a response of the same shape, holding
        // an empty location.
        return new ObjectWebDataservice(new CalLocation());
    }

}
