/*
 * Updates the access list and subfirm flag of one department in the caller's firm and site, and
 * returns the saved department. The department id is required and must load under the action's
 * firm and site prefixes; otherwise a DEPT_ID violation is added and the request fails. Fields the
 * request leaves out keep their stored values.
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("departmentupdate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Department service")
@XPortalPageRequest(uri = "system/department/update", transaction = true, result = "json-xstream")
public class DepartmentUpdateDataservice extends DataServiceMarker {
	private static final Logger logger = LoggerFactory.getLogger(DepartmentUpdateDataservice.class);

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

		FirmDepartmentModel department = departmentBO.load(action.getFirmPrefix(), action.getSitePrefix(), departmentId);
		if (department == null) {
			logger.error("Department {} is not found", departmentId);
			action.getViolation().add(new ViolationDTO("DEPT_ID", "DEPT_ID", 1, "DEPT_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		String acls = XParamUtils.getString("acls", params);
		// acls=x,y replaces the whole list with [x, y], with no merge into existing entries, and
		// an empty value cannot clear the list.
		if (StringUtils.hasLength(acls)) {
			department.setAcls(CollectionUtils.asList(acls.split(",")));
		}

		// The stored flag is the default, so subfirm changes only when the parameter is present.
		department.setSubfirm(XParamUtils.getBoolean("subfirm", params, department.isSubfirm()));

		// Saving by the loaded UUID writes back to the exact record that was found.
		departmentBO.update(department.getUuid(), department);

		return new ObjectWebDataservice(department);
	}

	@Override
	protected JSONObject systemLogBuilder(Object rs) {
		return rs != null ? JSONObject.fromObject(rs) : super.systemLogBuilder(rs);
	}
}
