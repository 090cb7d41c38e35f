/*
 * Builds a filtered search over the record log. Request parameters are copied into field filters,
 * with user renamed to usercode and table to tablename. A time window then picks between
 * RecordLogBO's ranged query and its filter-only query. The detail flag decides whether the detail
 * field is included in the results.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.common.utils.DateUtil;
import com.inet.xportal.nosql.web.bo.RecordLogBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.CollectionUtils;

@Named("systemsessionreport")
@XPortalDataService(roles = "$firm_admin", description="Session report service")
@XPortalPageRequest(uri = "system/session/report", result = "json-xstream")
public class SessionReportDataservice extends DataServiceMarker {

	@Inject
	private RecordLogBO logBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		boolean isOpened = XParamUtils.getBoolean("detail", params, false);
		long fromtime = 0;
		long totime = 0;
		// A key is added only when it is present in the request, so an absent parameter adds no
		// filter; a present key whose value is null is still added as a filter.
		Map<String, Object> filers = new HashMap<String, Object>();
		if (!CollectionUtils.isEmpty(params)) {
			if (params.containsKey("application")) {
				filers.put("application", params.get("application"));
			}
			if (params.containsKey("user")) {
				filers.put("usercode", params.get("user"));
			}
			if (params.containsKey("table")) {
				filers.put("tablename", params.get("table"));
			}
			if (params.containsKey("record")) {
				filers.put("record", params.get("record"));
			}
			if (params.containsKey("action")) {
				filers.put("action", params.get("action"));
			}
			if (params.containsKey("fromtime")) {
				fromtime = XParamUtils.getLong("fromtime", params, 0l);
			}
			if (params.containsKey("totime")) {
				totime = XParamUtils.getLong("totime", params, 0l);
			}
			// Only a window with a start and no end is closed here: totime becomes the DateUtil
			// end date of the current time. A totime given without a fromtime is kept but then
			// ignored below.
			if (fromtime > 0 && totime <= 0) {
				totime = DateUtil.getEndDate(new Date()).getTime();
			}
		}
		// Both bounds must be positive to use the ranged query. Otherwise the filter-only query
		// runs, which RecordLogBO limits to the current day's begin and end dates.
		if (totime > 0 && fromtime > 0) {
			return new ObjectWebDataservice(logBO.query(fromtime, totime,
					filers, isOpened));
		} else {
			return new ObjectWebDataservice(logBO.query(filers, isOpened));
		}
	}

}
