/*
 * Returns the full profile of one task request for the caller's organization. The request is
 * loaded by the required task parameter. It is combined with the department's additional data and
 * the recorded process steps for that request, all in a TaskProfileDTO. When the request
 * references an additional package, the package and the user profile named in its request data are
 * added too. A missing task ID or unknown task records a violation and fails the request.
 */
package com.inet.xportal.framecore.dataservice;

import com.inet.xportal.expressway.bo.ExpwayUtilBO;
import com.inet.xportal.expressway.data.FirmRegisterDTO;
import com.inet.xportal.framecore.bo.DeptAdditionalBO;
import com.inet.xportal.framecore.bo.RecordProcessBO;
import com.inet.xportal.framecore.data.TaskProfileDTO;
import com.inet.xportal.framecore.util.PackageUtil;
import com.inet.xportal.itask.bo.AdditionalPackageBO;
import com.inet.xportal.itask.bo.TaskRequestBO;
import com.inet.xportal.itask.model.TaskRequest;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One gate request process profile
 * 
 *
 */
@Named("onegateprocessprofile")
@XPortalDataService(roles = "$firm_user", description = "Ticket service")
@XPortalPageRequest(uri ="onegate/process/profile", inherit = true, result = "json-xstream")
public class DeptTicketProfileDataservice extends DeptBaseAbstraction {
	
	private static final Logger logger = LoggerFactory.getLogger(DeptTicketProfileDataservice.class);
	
	
	@Inject
	private AdditionalPackageBO packageBO;
	
	@Inject
	private TaskRequestBO taskBO;
	
	@Inject
	private ExpwayUtilBO utilBO;
	
	@Inject
	private DeptAdditionalBO deptBO;
	
	@Inject
	private RecordProcessBO procesBO;

	@Override
	protected final WebDataService service(FirmRegisterDTO register, FirmProfileModel model, SubFirmProfile profile,
			AbstractBaseAction action, Map<String, Object> validParamMap) throws WebOSBOException {
		String taskID = XParamUtils.getString("task", validParamMap);
		if (!StringUtils.hasLength(taskID)) {
			logger.error("The task ID is required");
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_ID_MISSED"));
			throw new WebOSBOException("Bad request!");
		}
		// The lookup is limited to the caller's organization, so a task from another organization
		// reports TASK_NOT_FOUND.
		TaskRequest request =  taskBO.loadByOrgan(taskID, register.getOrganiId());
		if(request == null){
			logger.error("The task {} is not found.",taskID);
			action.getViolation().add(new ViolationDTO("TASK_ID", "TASK_ID", 1, "TASK_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}
		TaskProfileDTO result = new TaskProfileDTO();
		result.setRequest(request);
		// Department data is keyed by the organization, not by the request.
		result.setDept(deptBO.loadAddOrganId(register.getOrganiId()));
		result.setProcess(procesBO.loadByRequest(request.getUuid()));
		// Additional and profile fields stay unset when the request has no additionalID, when the
		// package is not found, or when the package has no user profile ID.
		if(StringUtils.hasLength(request.getAdditionalID())){
			result.setAdditional(packageBO.loadByOrganId(request.getAdditionalID(), register.getOrganiId()));
			if(result.getAdditional() != null){
				// The user profile ID is read from the package's stored request data, not from the
				// request parameters.
				String userProfile =  PackageUtil.getUserProfileID(result.getAdditional().getRequestData());
				if(StringUtils.hasLength(userProfile)){
					result.setProfile(utilBO.userProfile(userProfile));
				}
			}
		}
		return new ObjectWebDataservice(result);
	}

}
