/*
 * Returns the result of pvalueBO.group() as a list response and reads nothing from the request.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("pvaluereference")
@XPortalDataService(roles="$firm_admin", description="PairValue list service")
@XPortalPageRequest(uri="system/pvalue/reference", result="json-xstream")
public class PairValueReferenceDataservice extends DataServiceMarker {

	@Inject
	private PairValueBO pvalueBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
		// The request parameters are ignored. The response holds exactly what group returns,
		// wrapped in a ListWebDataservice rather than the object response the other pair-value
		// services use.
		return new ListWebDataservice(pvalueBO.group());
	}
}
