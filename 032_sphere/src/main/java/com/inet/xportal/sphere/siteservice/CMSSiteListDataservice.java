/*
 * Answers cmsdesign/site/list with the result of the CMS site query, reading no request parameter.
 * Unlike the other site services here, it sets no transaction flag.
 */
package com.inet.xportal.sphere.siteservice;

import com.inet.xportal.sphere.bo.CMSSiteBO;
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

@Named("cmsdesignsitelist")
@XPortalDataService(roles = "$firm_designer", description = "CMS Design service")
@XPortalPageRequest(uri = "cmsdesign/site/list", result = "json-xstream")
public class CMSSiteListDataservice extends DataServiceMarker {
    
    @Inject
    private CMSSiteBO siteBO;

    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
        
        // The query result is wrapped as is, with no filter or paging taken from the request.
        return new ObjectWebDataservice(siteBO.query());
    }
}
