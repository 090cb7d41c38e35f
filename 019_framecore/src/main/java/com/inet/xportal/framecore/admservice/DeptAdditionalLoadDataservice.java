/*
 * Returns the department's additional settings record for the caller's organ. It calls
 * DeptAdditionalBO.loadAddOrganId with the organ id from the caller's registration and reads no
 * request parameter. The update service in this package removes and re-adds that record using the
 * same organ id.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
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

@Named("onegateddeptadditionalload")
@XPortalDataService(roles = { "$xgate_admin" }, description = "Department service")
@XPortalPageRequest(uri = "onegate/deptadditional/load", inherit = true, transaction = true, result = "json-xstream")
public class DeptAdditionalLoadDataservice extends DeptBaseAbstraction {

	@Inject
	private DeptAdditionalBO bo;

	@Override
	protected WebDataService service(FirmRegisterDTO firmReg, FirmProfileModel siteModel, SubFirmProfile subfirmModel, AbstractBaseAction action, Map<String, Object> inParams) throws WebOSBOException {
		// Whatever the BO returns is wrapped unchanged as the JSON result.
		return new ObjectWebDataservice(bo.loadAddOrganId(firmReg.getOrganiId()));
	}
}
