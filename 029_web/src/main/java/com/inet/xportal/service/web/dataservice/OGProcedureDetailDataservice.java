/*
 * Looks up the details of one procedure for a firm. The "firm" parameter is first resolved against
 * this site's service categories through getAvailableFirms. Only a resolved value, together with
 * the "id" parameter, is handed to OGateDetailProcedureTask, and the task's result becomes the
 * response.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.xportal.service.web.bo.ServiceCategoryBO;
import com.inet.xportal.service.web.task.OGateDetailProcedureTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogpdetail")
@XPortalDataService(description = "Onegate procedure detail service")
public class OGProcedureDetailDataservice extends AbstractFirmDataservice {
	@Inject
	private ServiceCategoryBO categoryBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String firm = getAvailableFirms(this.categoryBO, action.getSiteID(),
				XParamUtils.getString("firm", params));
		// A null from the firm check ends the request with no data service, before any remote call
		// is made.
		if (firm == null) {
			return null;
		}
		Long id = XParamUtils.getLong("id", params);
		try {
			return new ObjectWebDataservice(new OGateDetailProcedureTask(firm,
					id).call());
		} catch (Exception e) {
			throw new WebOSBOException("Could not queried ProcedureDetail.", e);
		}
	}
}
