/*
 * Returns one page record, looked up by an id bound from the request.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.PageBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.model.UUIDModel;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("pageload")
@XPortalDataService(roles="$firm_admin", description="Page load service")
@XPortalPageRequest(uri="system/page/load", result="json-xstream")
public class PageLoadDataservice extends DataServiceMarker {

	@Inject
	private PageBO pageBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The request is bound to a UUIDModel and its id is passed to pageBO.load. Whatever load
		// returns is wrapped unchanged as the response, with no check for a missing page and no
		// other parameter read.
		UUIDModel obj = action.getModel(UUIDModel.class);
		return new ObjectWebDataservice(this.pageBO.load(obj.getId()));
	}
}
