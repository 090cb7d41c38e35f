/*
 * Returns the result of BasicElementBO's queryLayout wrapped in an ObjectWebDataservice. It reads
 * no request parameters, and neither the params map nor the action is used.
 */
package com.inet.xportal.design.dataservice;

import com.inet.xportal.design.bo.BasicElementBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Query all layout elements.
 * 
 *
 */
@Named("designbasicelementlayout")
@XPortalDataService(roles = "$firm_designer", description = "Element service")
@XPortalPageRequest(uri = "design/element/layout", inherit = true, result = "json-xstream")
public class BasicElementLayoutDataservice extends DataServiceMarker {

	/**
	 * Basic element business object.
	 */
	@Inject
	private BasicElementBO elementBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> params)
		throws WebOSBOException {
		// Whatever queryLayout returns, including null, is wrapped as it is; no empty default
		// takes its place, unlike in the page list service.
		return new ObjectWebDataservice(elementBO.queryLayout());
	}
}
