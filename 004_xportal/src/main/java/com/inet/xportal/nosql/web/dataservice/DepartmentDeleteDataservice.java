/*
 * Deletes one department of the current firm and site, identified by the department parameter, and
 * returns the department that was removed. A missing parameter ends the request with a violation
 * and an exception. An identifier that matches nothing is not an error and yields an empty model.
 */
package com.inet.xportal.nosql.web.dataservice;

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

import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service removes the department given by the <b>department</b>
 * parameter.
 */
@Named("departmentdelete")
@XPortalPageRequest(uri = "system/department/delete", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Departmente service")
public class DepartmentDeleteDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(DepartmentDeleteDataservice.class);

	@Inject
	private FirmDepartmentBO departmentBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		String departmentId = XParamUtils.getString("department", xViewParam);
		if (!StringUtils.hasLength(departmentId)) {
			logger.error("Department ID from paramater [department] is required");
			action.getViolation().add(new ViolationDTO("DEPT_ID", "DEPT_ID", 1, "DEPT_MISSED"));
			throw new WebOSBOException("Bad request!");
		}

		// The lookup is scoped by the firm and site prefixes of the current action as well as by
		// the identifier.
		FirmDepartmentModel model = departmentBO.load(action.getFirmPrefix(), action.getSitePrefix(), departmentId);
		if (model != null) {
			departmentBO.remove(model);
		} else {
			// A blank model is returned instead of null, so the response always carries an object.
			model = new FirmDepartmentModel();
		}

		return new ObjectWebDataservice(model);
	}

}
