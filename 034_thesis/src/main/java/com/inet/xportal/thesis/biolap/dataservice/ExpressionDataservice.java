/*
 * Returns the expressions defined for a datasource as a JSON data service, registered as
 * analyticsexpressions at analytics/expressions and open to the $firm_user role.
 * AnalyticsAbstraction passes in the datasource, and its expressions helper supplies the content
 * that is wrapped for the response.
 */
package com.inet.xportal.thesis.biolap.dataservice;

import com.inet.xportal.thesis.biolap.query.AnalyticsAbstraction;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("analyticsexpressions")
@XPortalDataService(roles = "$firm_user", description = "Analytics service")
@XPortalPageRequest(result = "json-xstream", uri = "analytics/expressions", inherit = true)
public class ExpressionDataservice extends AnalyticsAbstraction {

	/**
	 * Returns the expressions of the datasource; the firm, uuids and params are not used.
	 */
	@Override
	protected final WebDataService service(String firm, String datasource, List<String> uuids, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		return new ObjectWebDataservice(expressions(datasource));
	}
}
