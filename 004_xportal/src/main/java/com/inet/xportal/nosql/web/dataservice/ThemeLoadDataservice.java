/*
 * Loads one theme by the "id" request parameter and returns it wrapped as a JSON object result.
 * Only callers holding the firm admin role reach it.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.ThemeBO;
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

@Named("themeload")
@XPortalDataService(roles = "$firm_admin", description = "Theme load service")
@XPortalPageRequest(uri = "system/theme/load", result= "json-xstream") 
public class ThemeLoadDataservice extends DataServiceMarker {
	
	@Inject
	private ThemeBO themeBO;

	@Override
	protected WebDataService service(AbstractBaseAction base,
			Map<String, Object> param) throws WebOSBOException {
		// The id is passed to ThemeBO.load without any check here. Whatever load returns is
		// wrapped as is, null included.
		return new ObjectWebDataservice(themeBO.load(XParamUtils.getString("id", param)));
	}
	
}
