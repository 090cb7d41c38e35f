/*
 * Returns one additional-task package of the caller's organisation as JSON without changing it.
 * The package parameter must be non-empty and must resolve under the register's organ ID.
 * Otherwise a PACKAGE violation, PACKAGE_MISSED or PACKAGE_NOT_FOUND, is added to the action and
 * WebOSBOException is thrown.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.model.AdditionalPackage;
import com.inet.xportal.module.web.model.FirmProfileModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 單位查詢該請求所使用的自建任務接口服務
 * 
 * <pre>
 * 	package:String:自建任務封包編號
 * </pre>	
 * @see com.inet.xportal.itask.model.AdditionalPackage
 * 
 * 	URL：sphere/onegate/additional/load.html
 *
 */
@Named("onegateadditionalload")
@XPortalDataService(roles = { "$receiver" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/additional/load", result = "json-xstream", inherit = true)
public class DeptAdditionalLoadDataservice extends DeptBaseAbstraction {

	@Inject
	private AdditionalPackageBO packageBO;
	
	@Override
	protected WebDataService service(FirmRegisterDTO register,
			FirmProfileModel firm, SubFirmProfile subFirm,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		String packageId = XParamUtils.getString("package", parameters);
		// hasLength treats null and the empty string alike, so an absent package parameter and one
		// with no value both end here.
		if (!StringUtils.hasLength(packageId)) {
			logger.error("Package ID is required.");
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The lookup passes the register's organ ID along with the package ID, and any null result
		// is reported as PACKAGE_NOT_FOUND.
		AdditionalPackage ap = packageBO.loadByOrganId(packageId, register.getOrganiId());
		if (ap == null) {
			logger.error("Package ID {} is not found.", packageId);
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The package model is returned whole, with no field filtering.
		return new ObjectWebDataservice(ap);
	}
}
