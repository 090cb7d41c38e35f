/*
 * Deletes a department of the caller's firm and site by its id, and returns the deleted record for
 * the response and the system log. A missing id adds a DEPT_ID violation and fails the request. An
 * id that matches no department is not an error: nothing is removed, and an empty
 * FirmDepartmentModel is returned instead.
 */
package com.inet.xportal.nosql.web.admservice;

import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.ViolationDTO;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("departmentdelete")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Departmente service")
@XPortalPageRequest(uri = "system/department/delete", transaction = true, result = "json-xstream")
public class DepartmentDeleteDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(DepartmentDeleteDataservice.class);

	@Inject
	private FirmDepartmentBO departmentBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		String departmentId = XParamUtils.getString("department", params);
		if (!StringUtils.hasLength(departmentId)) {
			logger.error("Department ID from paramater [department] is required");
			action.getViolation().add(new ViolationDTO("DEPT_ID", "DEPT_ID", 1, "DEPT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The lookup is scoped by the action's firm and site prefixes. An id from another firm
		// therefore loads as null and takes the empty-result branch.
		FirmDepartmentModel department = departmentBO.load(action.getFirmPrefix(), action.getSitePrefix(), departmentId);
		if (department != null) {
			departmentBO.remove(department);
		} else {
			department = new FirmDepartmentModel();
		}
		return new ObjectWebDataservice(department);
	}

	@Override
	protected JSONObject systemLogBuilder(Object rs) {
		return rs != null ? JSONObject.fromObject(rs) : super.systemLogBuilder(rs);
	}
}
