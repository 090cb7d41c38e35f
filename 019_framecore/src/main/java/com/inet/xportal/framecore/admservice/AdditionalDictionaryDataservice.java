/*
 * Lists additional dictionary entries for the caller's organ, narrowed by the optional "procedure"
 * request parameter, and returns whatever AdditionalDictionaryBO.query yields as the JSON result.
 * Unlike the update and delete services in this package, it is open to the firm user role.
 */
package com.inet.xportal.framecore.admservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.AdditionalDictionaryBO;
import com.inet.xportal.framecore.dataservice.DeptBaseAbstraction;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("onegatedictadditionallist")
@XPortalDataService(roles = { "$firm_user" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/dictadditional/list", inherit = true, result = "json-xstream")
public class AdditionalDictionaryDataservice extends DeptBaseAbstraction {

	@Inject
	private AdditionalDictionaryBO bo;

	@Override
	protected WebDataService service(FirmRegisterDTO firmReg, FirmProfileModel siteModel, SubFirmProfile subfirmModel, AbstractBaseAction action, Map<String, Object> inParams) throws WebOSBOException {
		// The procedure value is passed on without any check, so how an absent or empty value
		// filters the list is decided by the BO query.
		String procedure = XParamUtils.getString("procedure", inParams);
		// The organ id comes from the caller's registration and not from the request, so the list
		// is limited to the caller's own organ.
		return new ObjectWebDataservice(bo.query(firmReg.getOrganiId(), procedure));
	}
}
