/*
 * Deletes one additional-task package of the caller's organisation and returns the deleted package
 * as JSON, inside a transactional request. Checks run in a fixed order: the package parameter is
 * present, the package is found under the register's organ ID, and no task request uses it. Only
 * after all three pass is the package removed. Each failed check adds a PACKAGE violation with its
 * own reason (PACKAGE_MISSED, PACKAGE_NOT_FOUND, PACKAGE_IN_USED) and throws WebOSBOException, so
 * nothing is removed.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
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
 * 單位刪除自建任務接口服務
 * 
 * <pre>
 * 	package:String:自建任務封包編號
 * </pre>
 * 
 * 	URL：sphere/onegate/additional/delete.html
 *
 */
@Named("onegateadditionaldelete")
@XPortalDataService(roles = { "$receiver" }, description = "Additional service")
@XPortalPageRequest(uri = "onegate/additional/delete", result = "json-xstream", transaction = true, inherit = true)
public class DeptAdditionalDeleteDataservice extends DeptBaseAbstraction {

	@Inject
	private AdditionalPackageBO packageBO;
	@Inject
	private TaskRequestBO requestBO;
	
	@Override
	protected WebDataService service(FirmRegisterDTO register,
			FirmProfileModel firm, SubFirmProfile subFirm,
			AbstractBaseAction action, Map<String, Object> parameters)
			throws WebOSBOException {
		
		String packageId = XParamUtils.getString("package", parameters);
		if (!StringUtils.hasLength(packageId)) {
			logger.error("Package ID is required.");
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		
		// The lookup passes the register's organ ID along with the package ID. A null result ends
		// the request before any usage check or removal.
		AdditionalPackage ap = packageBO.loadByOrganId(packageId, register.getOrganiId());
		if (ap == null) {
			logger.error("Package ID {} is not found.", packageId);
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		
		// A package still referenced by task requests is refused here, so removal never runs for
		// it.
		if (requestBO.AdditionalInUsed(packageId)) {
			logger.error("Package ID {} is in used.", packageId);
			action.getViolation().add(new ViolationDTO("PACKAGE", "PACKAGE", 1, "PACKAGE_IN_USED"));
			throw new WebOSBOException("Bad request!");
		}
		
		packageBO.remove(packageId);
		
		// The object loaded before removal is returned, so the response shows the package as it
		// was just before deletion.
		return new ObjectWebDataservice(ap);
	}
}
