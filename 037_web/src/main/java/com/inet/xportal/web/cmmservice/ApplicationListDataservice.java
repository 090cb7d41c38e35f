/*
 * Serves the filtered application list built by ApplicationAbstraction as JSON under
 * "system/application/list", returning the ApplicationDTO objects unchanged, so callers see all of
 * their fields.
 */
package com.inet.xportal.web.cmmservice;

import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ApplicationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("applicationlist")
@XPortalDataService(roles = "$community", description = "Application service")
@XPortalPageRequest(uri = "system/application/list", inherit = true, result = "json-xstream")
public class ApplicationListDataservice extends ApplicationAbstraction {

    public final static String APP_SERVICE_LIST = "applicationlist";

    @Override
    protected WebDataService service(List<ApplicationDTO> applications, AbstractBaseAction action, Map<String, Object> context)
            throws WebOSBOException {
        return new ListWebDataservice<ApplicationDTO>(applications);
    }
}
