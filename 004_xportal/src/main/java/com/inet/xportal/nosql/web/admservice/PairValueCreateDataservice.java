/*
 * Creates a pair-value record from the request model and returns it along with its new uuid.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.PairValueBO;
import com.inet.xportal.nosql.web.model.PairValueModel;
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

@Named("pvaluecreate")
@XPortalDataService(roles="$firm_admin", description="PairValue create service")
@XPortalPageRequest(uri="system/pvalue/create", transaction=true, result="json-xstream")
public class PairValueCreateDataservice extends DataServiceMarker {

	@Inject
	private PairValueBO pvalueBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
		// The request is bound to a PairValueModel. The value that add returns is written back as
		// the model's uuid, so the response shows the stored record's identifier. No field is
		// checked here, and the page request marks the call as a transaction.
		PairValueModel model = action.getModel(PairValueModel.class);
		model.setUuid(pvalueBO.add(model));
		return new ObjectWebDataservice(model);
	}
}
