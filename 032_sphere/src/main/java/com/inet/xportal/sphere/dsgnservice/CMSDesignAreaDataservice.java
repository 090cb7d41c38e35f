/*
 * A data service at "cmsdesign/plugin/areas", restricted to the designer role, returns the area
 * names known to the template business object as a JSON list.
 */
package com.inet.xportal.sphere.dsgnservice;

import com.inet.xportal.sphere.bo.CMSTemplateBO;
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

@Named("cmsdesignpluginareas")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/plugin/areas", result = "json-xstream")
public class CMSDesignAreaDataservice extends DataServiceMarker {

    @Inject
    private CMSTemplateBO templateBO;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.inet.xportal.action.DataServiceMarker#service(com.inet.xportal.action.AbstractBaseAction,
     * java.util.Map)
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        // The list comes straight from queryAreas with no paging or filtering, and the request
        // parameters are not read.
        return new ListWebDataservice(templateBO.queryAreas());
    }
}
