/*
 * Exposes the synch call at onegate/firmprocedure/synch, which reads no request inputs and passes
 * the profile model and register DTO straight to FirmProcedureBO.synExpwayProcedure, returning its
 * result as json-xstream.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.FirmProcedureBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Unlike the remove and update services in this package, this one is open to the $firm_user role
 * instead of $xgate_admin.
 */
@Named("onegatefirmproceduresynch")
@XPortalDataService(roles = "$firm_user", description = "Firm Procedure service")
@XPortalPageRequest(uri = "onegate/firmprocedure/synch", inherit=true, transaction = true, result = ("json-xstream"))
public class FirmProcedureSynDataservice extends DeptBaseAbstraction {
	
	@Inject
	private FirmProcedureBO firmProdBO;

	@Override
	protected WebDataService service(FirmRegisterDTO registerDto, FirmProfileModel profileModel, SubFirmProfile firmProfile,
			AbstractBaseAction action, Map<String, Object> inputs) throws WebOSBOException {
		// There is no validation or exception handling here, so anything the BO throws passes
		// straight up.
		Object procedures = firmProdBO.synExpwayProcedure(profileModel, registerDto);
		
		// The raw ObjectWebDataservice is used because the result is only known as Object.
		return new ObjectWebDataservice(procedures);
	}
}
