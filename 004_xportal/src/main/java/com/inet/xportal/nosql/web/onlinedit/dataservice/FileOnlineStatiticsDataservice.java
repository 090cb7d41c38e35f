/*
 * Serves paged online-state statistics as JSON on the "online/statitics" URI to callers holding
 * the $firm_admin role. It reads the "host" parameter and the page settings, asks
 * FileOnlineStateBO for that page of statistics, and wraps the result for the response.
 */
package com.inet.xportal.nosql.web.onlinedit.dataservice;

import com.inet.xportal.nosql.web.bo.FileOnlineStateBO;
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

import javax.inject.Inject;
import javax.inject.Named;

@Named("onlinestatitics")
@XPortalDataService(roles= {"$firm_admin"},description="Online Statitics service")
@XPortalPageRequest(uri = "online/statitics", inherit = true, result = "json-xstream")
public class FileOnlineStatiticsDataservice extends DataServiceMarker {
	@Inject
	private FileOnlineStateBO stateBO;
	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		int page=getPageNumber(params);
		int size=getPageSize(params);
		// The record offset is page times size, so page 2 with size 20 starts at record 40.
		SearchDTO result=stateBO.statitics(XParamUtils.getString("host", params), page*size, size);
		// A null result is replaced by an empty SearchDTO, so the response always wraps an object.
		if(result==null)result=new SearchDTO();
		return new ObjectWebDataservice(result);
	}

}
