/*
 * Lists the administrative forms of one firm, taken from the "firm" request parameter, and returns
 * the query result as JSON. No role is required.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.AdministrativeFormBO;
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

@Named("admtformlist")
@XPortalDataService(description = "Administrative Form service")
@XPortalPageRequest(uri = "administrative/form/list", dispatch = true, result = "json-xstream")
public class AdministrativeFormDataservice extends DataServiceMarker
{
    @Inject
    private AdministrativeFormBO admtFormBO;
    
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> vals) throws WebOSBOException
    {
        String firm = XParamUtils.getString("firm", vals);
        // No emptiness test is made on the firm, so whatever getString yields for an absent
        // parameter goes straight to query.
        return new ObjectWebDataservice(admtFormBO.query(firm));
    }
}
