/*
 * Returns the receiver place of the logged-in user within the caller's organization as JSON.
 * ReceiverGroupBO looks it up from the organization id and the security principal, and the
 * annotation limits access to the $receiver role.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.ReceiverGroupBO;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * generate the Receiver Place
 *
 */
@Named(value = "onegatedeptrecordreceiverplace")
@XPortalDataService(roles = "$receiver", description = "Record service")
@XPortalPageRequest(uri = "onegate/deptrecord/receiverplace", inherit = true, result = "json-xstream")
public class DeptRecordReceiverPlaceDataservice extends DeptBaseAbstraction {
	@Inject
	private ReceiverGroupBO receiverGroupBO;

	@Override
	protected WebDataService service(FirmRegisterDTO firmRegisterDTO,
			FirmProfileModel firmProfileModel,
			SubFirmProfile subFirmProfileModel,
			AbstractBaseAction webOSAbstractAction, Map<String, Object> values)
			throws WebOSBOException {
		// The same principal is read twice, once for the debug log and once for the lookup; the
		// logger comes from the base class.
		logger.debug("load receiver place of user {}",
				SecurityUtil.getPrincipal());
		return new ObjectWebDataservice(receiverGroupBO.reveicerPlace(
				firmRegisterDTO.getOrganiId(), SecurityUtil.getPrincipal()));
	}
}
