/*
 * Returns, as a list response, what ResourceImageBO.modules gives for the site of the current
 * action. No request parameter is read, so every caller for the same site gets the same answer.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ResourceImageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("resimagemodule")
@XPortalDataService(roles = "$firm_admin", description = "Resource Image service")
@XPortalPageRequest(uri = "system/images/module", result = "json-xstream")
public class ResourceImageModuleDataservice extends DataServiceMarker {

    @Inject
    private ResourceImageBO resourceBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {

        // The site comes from the action, not from the parameters, so a request cannot name
        // another site here.
        return new ListWebDataservice(resourceBO.modules(action.getSiteID()));
    }
}
