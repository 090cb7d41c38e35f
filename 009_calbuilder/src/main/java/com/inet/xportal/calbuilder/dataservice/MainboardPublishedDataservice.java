/*
 * Loads mainboard entries for an organization id and a member filter, both defaulting to empty
 * strings. The query mode comes from the request: a range when from is given, otherwise a single
 * day when day is given, otherwise a week.
 */
package com.inet.xportal.calbuilder.dataservice;

import com.inet.xportal.calbuilder.api.CalFactoryManager;
import com.inet.xportal.calbuilder.util.CalElementUtil;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("calbuildermainboardpublished")
@XPortalDataService(description = "CalDepartment service")
@XPortalPageRequest(uri = "calbuilder/mainboard/published", inherit = true, result = "json-xstream")
public class MainboardPublishedDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> parameters) throws WebOSBOException {
		// Default values come from ymwd: element 0 feeds year, element 2 feeds week and element 3
		// feeds the range end.
		int[] tymd = CalElementUtil.ymwd();
		
		int year = XParamUtils.getInteger("year", parameters, tymd[0]);
		int start = XParamUtils.getInteger("from", parameters, -1);
		
		String orgid = XParamUtils.getString("orgid", parameters, "");
		String members = XParamUtils.getString("members", parameters, "");
		
		SearchDTO dto = null;
		
		// -1 means from was absent, so a request with from=-1 falls through to day or week mode.
		// Example: from=10 with no to queries the range from 10 to tymd[3].
		if(start != -1){
			int end = XParamUtils.getInteger("to", parameters, tymd[3]);
			dto = CalFactoryManager.INSTANCE.service().mainboard(orgid, members, "range", year, start, end);
		}else{
			int day = XParamUtils.getInteger("day", parameters, -1);
			if(day == -1){
				int week = XParamUtils.getInteger("week", parameters, tymd[2]);
				// Week mode passes the week-1 style and 0 as the last argument.
				dto = CalFactoryManager.INSTANCE.service().mainboard(orgid, members, "week-1", year, week, 0);
			}else{
				dto = CalFactoryManager.INSTANCE.service().mainboard(orgid, members, "day", year, day, 0);
			}
		}
		return new ObjectWebDataservice(dto);
	}

}
