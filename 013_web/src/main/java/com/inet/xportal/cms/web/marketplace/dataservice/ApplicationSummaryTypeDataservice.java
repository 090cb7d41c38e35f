/*
 * Lists the application summary types known to the business object as a JSON list, without reading
 * any request parameters.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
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

@Named("applicationsummarytype")
@XPortalPageRequest(uri = "application/summary/type", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Application service")
public class ApplicationSummaryTypeDataservice extends DataServiceMarker {

    @Inject
    private ApplicationSummaryBO appBO;

    /**
     * Neither the action nor the properties are used, so every caller gets the same list for the
     * same stored data.
     */
    @Override
    protected final WebDataService service(AbstractBaseAction abstractBaseAction, Map<String, Object> prop) throws WebOSBOException {
        return new ListWebDataservice(appBO.types());
    }
}
