/*
 * Returns the category strings stored for the application type named by the "type" request
 * parameter, as a JSON list. categoryApplication is also exposed to everyone for direct calls. The
 * request path and direct calls share its null-to-empty handling, so neither ever returns a null
 * list.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.ExposeAnnotation;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("applicationsummarycategory")
@XPortalPageRequest(uri = "application/summary/category", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Application service")
public class ApplicationSummaryCategoryDataservice extends DataServiceMarker {

    @Inject
    private ApplicationSummaryBO appBO;

    @Override
    protected final WebDataService service(AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        // The type value is passed through unchanged to appBO.category, with no default applied
        // here.
        String type = XParamUtils.getString("type", prop);
        return new ListWebDataservice(categoryApplication(type));
    }

    @ExposeAnnotation(everyone = true)
    public List<String> categoryApplication(String type) {
        List<String> applications = appBO.category(type);
        // A null from the business object becomes an empty list, so callers and the list wrapper
        // never receive null.
        if (applications == null) {
            applications = new ArrayList<>();
        }
        return applications;
    }
}
