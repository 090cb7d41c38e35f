/*
 * Lists the redirect mappings stored for the site of the current request, read through
 * RedirectMapBO and returned as they come back. The action supplies the site ID, and no request
 * parameter is used.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.RedirectMapBO;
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

@Named("redirectmaplist")
@XPortalPageRequest(uri = "system/redirect/list", result = "json-xstream")
@XPortalDataService(roles = {"$firm_admin"}, description = "Redirect Page service")
public class RedirectMapDataservice extends DataServiceMarker
{
    @Inject
    private RedirectMapBO redirectBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException
    {
        return new ObjectWebDataservice(redirectBO.queryBySite(action.getSiteID()));
    }
}
