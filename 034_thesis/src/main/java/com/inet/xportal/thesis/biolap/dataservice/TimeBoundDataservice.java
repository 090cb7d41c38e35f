/*
 * Returns the time boundary of one datasource for the calling organization as JSON. The datasource
 * has already been checked against the organization's allowed list by the parent class, and the
 * optional "application" parameter narrows the query.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.data.TimeBound;
import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.thesis.bo.OlapQueryBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("analyticstimebound")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(uri = "analytics/timebound", inherit = true, result = "json-xstream")
public class TimeBoundDataservice extends AnalyticsAbstraction {

	@Inject
	private OlapQueryBO queryBO;

	@Override
	protected final WebDataService service(String organId, String datasource, List<String> applications,
			AbstractBaseAction action, Map<String, Object> param) throws WebOSBOException {
		// The organization is wrapped in a one-element list because the query takes a list of
		// organization ids.
		TimeBound bound = queryBO.boundary(datasource, Arrays.asList(organId), getApplication(action, param));
		// A missing boundary becomes an empty TimeBound, so the client always gets an object
		// rather than null.
		if (bound == null) {
			bound = new TimeBound();
		}
		return new ObjectWebDataservice(bound);
	}

}
