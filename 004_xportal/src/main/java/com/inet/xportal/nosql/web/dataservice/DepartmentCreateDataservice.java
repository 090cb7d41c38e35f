/*
 * Creates a department from the request model for the firm of the current action and returns the
 * model, with its new identifier when the store supplies one.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.model.FirmDepartmentModel;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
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

/**
 * This service creates a department in the current firm.
 */
@Named("departmentcreate")
@XPortalPageRequest(uri = "system/department/create", transaction = true, result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Department service")
public class DepartmentCreateDataservice extends DataServiceMarker {

	@Inject
	private FirmDepartmentBO departmentBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> xViewParam) throws WebOSBOException {
		FirmDepartmentModel model = action.getModel(FirmDepartmentModel.class);

		// An optional comma-separated acls parameter replaces the model's ACL list; for example,
		// "read,write" becomes [read, write]. When the parameter is absent, the model keeps
		// whatever ACLs it was bound with.
		String acls = XParamUtils.getString("acls", xViewParam);
		if (StringUtils.hasLength(acls)) {
			model.setAcls(CollectionUtils.asList(acls.split(",")));
		}

		// The firm context is set before the add, so the department is stored under the caller's
		// firm.
		model.setFirmContext(action.getFirmPrefix());
		String uuid = departmentBO.add(model);
		// The uuid is copied back only when add returns a non-empty value.
		if (StringUtils.hasLength(uuid)) {
			model.setUuid(uuid);
		}
		return new ObjectWebDataservice(model);
	}

}
