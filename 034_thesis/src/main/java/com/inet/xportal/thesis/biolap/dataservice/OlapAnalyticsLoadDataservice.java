/*
 * Returns the analytics that the parent class resolves for the request, unchanged. Unlike the
 * other services in this package, which require "$user_analytic", it is open to the "$firm_user"
 * role.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.model.OlapAnalytics;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

/**
 * OLAP Analytics load an analytics
 *
 */
@Named("olapanalyticsload")
@XPortalDataService(roles = "$firm_user", description = "Olap Analytics service")
@XPortalPageRequest(uri = "olapanalytics/load", inherit = true, result = "json-xstream")
public class OlapAnalyticsLoadDataservice extends OlapAnalyticsAbstraction {
    @Override
    protected WebDataService service(String organId, List<String> ids, List<String> pageIds, OlapAnalytics olapAnalytics, AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
        // No published check is made, so drafts and published records are returned alike.
        return new ObjectWebDataservice(olapAnalytics);
    }
}
