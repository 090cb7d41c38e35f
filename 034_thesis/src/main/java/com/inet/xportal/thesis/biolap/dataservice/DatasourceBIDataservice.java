/*
 * Returns the list of datasources as a JSON data service, registered as analyticsdatasources at
 * analytics/datasources and open to the $firm_user role. service receives the organisation id,
 * datasource list, application list, action and params from AnalyticsBase. This subclass only
 * wraps the datasource list, so whatever order or emptiness it arrives with is what the response
 * carries.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.query.AnalyticsBase;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("analyticsdatasources")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(result = "json-xstream", uri = "analytics/datasources", inherit = true)
public class DatasourceBIDataservice extends AnalyticsBase {

	/**
	 * Returns the datasource list unchanged; the other arguments are not used.
	 */
	@Override
	protected final WebDataService service(String organId, List<String> datasources, List<String> applications,
			AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		return new ObjectWebDataservice(datasources);
	}

}
