/*
 * Updates a department of the current firm and site in place. It loads the department named by the
 * department parameter, applies the optional acls and subfirm parameters, and writes the model
 * back under its existing uuid. Both a missing identifier and an unknown department abort with a
 * violation and an exception, so update only ever runs on a loaded model.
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

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service updates the ACLs and sub-firm flag of the department given by
 * the <b>department</b> parameter.
 */
@Named("departmentupdate")
@XPortalPageRequest(uri = "system/department/update", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Department service")
public class DepartmentUpdateDataservice extends DataServiceMarker {

	private static final Logger logger = LoggerFactory.getLogger(DepartmentUpdateDataservice.class);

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

		// Unlike deletion, a department that cannot be loaded is treated as a bad request rather
		// than an empty result.
		FirmDepartmentModel model = departmentBO.load(action.getFirmPrefix(), action.getSitePrefix(), departmentId);
		if (model == null) {
			logger.error("Department {} is not found", departmentId);
			action.getViolation().add(new ViolationDTO("DEPT_ID", "DEPT_ID", 1, "DEPT_NOT_FOUND"));
			throw new WebOSBOException("Bad request!");
		}

		// ACLs change only when the parameter is non-empty; sending none leaves the stored list
		// untouched rather than clearing it.
		String acls = XParamUtils.getString("acls", xViewParam);
		if (StringUtils.hasLength(acls)) {
			model.setAcls(CollectionUtils.asList(acls.split(",")));
		}

		// The current subfirm flag is the default, so omitting the parameter keeps it, while
		// sending false turns it off.
		model.setSubfirm(XParamUtils.getBoolean("subfirm", xViewParam, model.isSubfirm()));
		departmentBO.update(model.getUuid(), model);

		return new ObjectWebDataservice(model);
	}

}
