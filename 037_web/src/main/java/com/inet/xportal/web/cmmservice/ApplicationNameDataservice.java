/*
 * Serves only the names of the filtered applications under "system/application/names", also
 * published as the open API path "application/names". The base class does the cache lookup and the
 * "appname" filtering; this class converts the DTOs with the inherited applicationNames() helper.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalOpenApi;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("applicationnames")
@XPortalDataService(roles = "$community", description = "Application service")
@XPortalOpenApi (path ="application/names", responseClzz = List.class)
@XPortalPageRequest(uri = "system/application/names", inherit = true, result = "json-xstream")
public class ApplicationNameDataservice extends ApplicationAbstraction {

    @Override
    protected WebDataService service(List<ApplicationDTO> applications, AbstractBaseAction action, Map<String, Object> context)
            throws WebOSBOException {
        return new ListWebDataservice<String>(applicationNames(applications));
    }
}
