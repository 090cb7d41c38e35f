/*
 * Deletes one pair-value record, chosen by the uuid request parameter, and returns the removed
 * record.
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
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("pvalueremove")
@XPortalDataService(roles="$firm_admin", description="PairValue remove service")
@XPortalPageRequest(uri="system/pvalue/remove", transaction=true, result="json-xstream")
public class PairValueRemoveDataservice extends DataServiceMarker {

	@Inject
    private PairValueBO pvalueBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> map) throws WebOSBOException {
		// The uuid is passed on as read, with no check for emptiness. When removeByID returns
		// null, an empty PairValueModel is returned instead. The caller always gets an object, so
		// the response shape alone doesn't show whether anything was deleted.
		String uuid = XParamUtils.getString("uuid", map);
		PairValueModel model = pvalueBO.removeByID(uuid);
		if (model == null) {
			model = new PairValueModel();
		}
		return new ObjectWebDataservice(model);
	}
}
