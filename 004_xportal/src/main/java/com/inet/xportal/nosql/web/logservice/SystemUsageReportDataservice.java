/*
 * Serves module usage figures. The time window comes from "mode", "from" and "to", which each
 * default to -1, and "year", which defaults to the current calendar year. "userusage", true by
 * default, chooses between grouping by usercode and module or querying a module across all users.
 */
package com.inet.xportal.nosql.web.logservice;

import com.inet.xportal.nosql.web.bo.ModuleUsageReportBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("systemusagereport")
@XPortalDataService(roles = "$analysis_admin", description = "Quotation service")
@XPortalPageRequest(uri = "systemusage/report", result = "json-xstream")
public class SystemUsageReportDataservice extends DataServiceMarker {
	@Inject
	private ModuleUsageReportBO reportBO;

	@Override
	protected WebDataService service(AbstractBaseAction base,
			Map<String, Object> param) throws WebOSBOException {
		Calendar c = Calendar.getInstance();
		int interval = XParamUtils.getInteger("mode", param, -1);
		int from = XParamUtils.getInteger("from", param, -1);
		int to = XParamUtils.getInteger("to", param, -1);
		// With only module=x sent, userscope is true and the call becomes groupByKey(usercode
		// param, "x", -1, current year, -1, -1).
		boolean userscope = XParamUtils.getBoolean("userusage", param, true);
		if(userscope) {
			return new ObjectWebDataservice(reportBO.groupByKey(XParamUtils.getString("usercode", param), XParamUtils.getString("module", param), interval, XParamUtils.getInteger("year",param, c.get(Calendar.YEAR)), from, to));
		}
		// This path is taken only when userusage is explicitly false. It ignores usercode and
		// passes the same window values to query.
		return new ObjectWebDataservice(reportBO.query(XParamUtils.getString("module", param), interval, XParamUtils.getInteger("year",param, c.get(Calendar.YEAR)), from, to));
	}
	
}
