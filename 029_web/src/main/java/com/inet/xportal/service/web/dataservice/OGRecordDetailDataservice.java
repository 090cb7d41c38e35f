/*
 * Fetches one record's detail from a firm's remote service. The "firm" parameter is loaded through
 * AdministrativeFirmBO. The firm's remote URI and the "id" parameter then drive
 * OGateRecordDetailTask, whose result is returned without change.
 */
package com.inet.xportal.service.web.dataservice;

import com.inet.base.util.StringUtils;
import com.inet.xportal.service.web.bo.AdministrativeFirmBO;
import com.inet.xportal.service.web.model.AdministrativeFirmModel;
import com.inet.xportal.service.web.task.OGateRecordDetailTask;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("ogrdetail")
@XPortalDataService(description = "Onegate record detail service")
public class OGRecordDetailDataservice extends AbstractFirmDataservice {
	@Inject
	private AdministrativeFirmBO firmBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String firm = XParamUtils.getString("firm", params);
		Long id = XParamUtils.getLong("id", params);
		AdministrativeFirmModel firmModel = this.firmBO.load(firm);
		// An unknown firm and a firm with a null or empty remote URI both end the request with
		// null, before any remote call.
		if (firmModel == null
				|| !StringUtils.hasLength(firmModel.getRemoteURI())) {
			return null;
		}
		try {
			// Whatever the task returns, null included, is wrapped as the response; any exception
			// becomes a WebOSBOException with the cause kept.
			return new ObjectWebDataservice(new OGateRecordDetailTask(
					firmModel.getRemoteURI(), id).call());
		} catch (Exception e) {
			throw new WebOSBOException("Could not load details of record.", e);
		}
	}
}
