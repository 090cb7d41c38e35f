/*
 * Returns the widget list for the current site as the JSON result of the application/widget/list
 * page request, which requires the $firm_user role. The only step is a single WidgetBO query keyed
 * by site ID and the module request parameter.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.WidgetBO;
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

/**
 * Get widget list information.
 */
@XPortalDataService(description = "Widget service", roles="$firm_user")
@XPortalPageRequest(uri = "application/widget/list", result = "json-xstream")
@Named("applicationwidgetlist")
public class WidgetModuleDataservice extends DataServiceMarker {
	
	@Inject
	private WidgetBO widgetBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> model) throws WebOSBOException {
		// The full parameter map goes to the query along with the module value, and the query
		// result is wrapped as the response unchanged.
		return new ObjectWebDataservice(widgetBO.query(action.getSiteID(), XParamUtils.getString("module", model), model, true));
	}

}
