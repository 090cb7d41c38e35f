/*
 * Saves changes to an existing pair-value record sent in the request and returns the result.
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

import org.apache.shiro.util.StringUtils;

@Named("pvalueupdate")
@XPortalDataService(roles="$firm_admin", description="PairValue update service")
@XPortalPageRequest(uri="system/pvalue/update", transaction=true, result="json-xstream")
public class PairValueUpdateDataservice extends DataServiceMarker {

	@Inject
	private PairValueBO pvalueBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
		// Only a model with a non-empty uuid is passed to pvalueBO.update, and the response is
		// whatever update returns. Without a uuid, nothing is saved and the bound model is sent
		// back unchanged. The page request marks the call as a transaction.
		PairValueModel model = action.getModel(PairValueModel.class);
		if (StringUtils.hasLength(model.getUuid())) {
			model = pvalueBO.update(model);
		}
		return new ObjectWebDataservice(model);
	}
}
