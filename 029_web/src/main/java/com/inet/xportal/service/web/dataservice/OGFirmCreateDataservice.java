/*
 * Creates a firm as a pair value attached to the site's one-gate service category, adding that
 * category first when loadOneGate finds none. The new pair value's uuid is written back into the
 * submitted model, and the model's pair value is returned. Any other model type, or an empty uuid
 * from the add, ends in a WebOSBOException.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.nosql.web.model.PairValueModel;
import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.model.ServiceCategoryModel;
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
 * Create dataservice
 * 
 */
@Named("ogfirmcreate")
@XPortalDataService(roles = "admin", description = "Firm create service")
@XPortalPageRequest(uri = "system/ogfirm/create", transaction = true, dispatch = true, model = "com.inet.xportal.nosql.web.model.PairValueModel")
public class OGFirmCreateDataservice extends DataServiceMarker {

	@Inject
	private ServiceCategoryBO categoryBO;

	@Override
	protected WebDataService service(final AbstractBaseAction action, final Map<String, Object> filters) throws WebOSBOException {
		Object model = action.getModel();
		if (model instanceof PairValueModel) {
			Object result = null;
			ServiceCategoryModel categoryModel = categoryBO.loadOneGate(action.getSiteID());
			String uuid;
			// When loadOneGate finds nothing for the site, addOneGate is called, and the uuid it
			// returns becomes the reference.
			if (categoryModel == null) {
				uuid = categoryBO.addOneGate(action.getSiteID());
			} else {
				uuid = categoryModel.getUuid();
			}
			PairValueModel pv = (PairValueModel) model;
			// The reference must be set before add, so that the stored pair value points at the
			// category uuid.
			pv.setReference(uuid);
			String pvalueUUID = categoryBO.getPvalueBO().add(pv);
			if (StringUtils.hasLength(pvalueUUID)) {
				pv.setUuid(pvalueUUID);
				result = pv.getPairValue();
				return new ObjectWebDataservice(result);
			}
		}
		throw new WebOSBOException("Could not create this firm.");
	}

}
