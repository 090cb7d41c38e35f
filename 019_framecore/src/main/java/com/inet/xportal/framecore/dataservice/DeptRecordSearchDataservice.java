/*
 * Registers the department record search endpoint for the $receiver role and delegates all of the
 * work to the shared record search logic in RecordSearchAbstractionDataservice.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Named;

@Named(value = "onegatedeptrecordsearch")
@XPortalDataService(roles = "$receiver", description = "Summary service")
@XPortalPageRequest(uri = "onegate/deptrecord/search", inherit = true, result = "json-xstream")
public class DeptRecordSearchDataservice extends RecordSearchAbstractionDataservice {

	/**
	 * Overrides only to pass every argument unchanged to the parent, so this endpoint behaves
	 * exactly like the shared search; search behaviour is changed in the parent, not here.
	 */
	@Override
	protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
			FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfileModel,
			AbstractBaseAction webOSAbstractAction, Map<String, Object> values)
			throws WebOSBOException {
		return super.service(firmRegisterDTO, firmProfileModel, subFirmProfileModel,
				webOSAbstractAction, values);
	}
	
}
