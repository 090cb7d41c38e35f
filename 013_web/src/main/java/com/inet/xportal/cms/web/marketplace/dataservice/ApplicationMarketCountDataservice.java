/*
 * Answers the application/marketplace/count request with the number of published applications,
 * taken from the injected summary business object and returned as a single JSON object result.
 */
package com.inet.xportal.cms.web.marketplace.dataservice;

import com.inet.xportal.cms.web.bo.ApplicationSummaryBO;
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

@Named("applicationmarketcount")
@XPortalPageRequest(uri = "application/marketplace/count", inherit = true, result = "json-xstream")
@XPortalDataService(description = "Marketplace service")
public class ApplicationMarketCountDataservice extends DataServiceMarker {

    @Inject
    private ApplicationSummaryBO appBO;

    /**
     * Reads neither the action nor the request properties, so every call returns the current
     * published count from appBO and the result depends only on stored data.
     */
    @Override
    protected WebDataService service(AbstractBaseAction action, Map<String, Object> prop) throws WebOSBOException {
        return new ObjectWebDataservice(appBO.publishedCount());
    }
}
