/*
 * Lists the administrative firms of the current site as JSON. No request parameter is read, so the
 * action's site is the only filter, and the service has no role restriction.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("admtfirmlist")
@XPortalDataService(description = "Administrative Firm service")
@XPortalPageRequest(uri = "administrative/firm/list", dispatch = true, result = "json-xstream")
public class AdministrativeFirmDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFirmBO admtFirmBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        // The query result is wrapped as it is, with no check for null or an empty result.
        return new ObjectWebDataservice(admtFirmBO.query(action.getSiteID()));
    }
}
