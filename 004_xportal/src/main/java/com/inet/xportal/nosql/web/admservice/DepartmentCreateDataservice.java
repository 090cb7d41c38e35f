/*
 * Creates a department for the caller's firm from the request-bound FirmDepartmentModel, and
 * returns that model with its new UUID. An optional comma-separated acls parameter replaces the
 * model's access list. The firm context is always set from the action, so a value bound from the
 * request does not decide the owning firm.
 */
package com.inet.xportal.nosql.web.admservice;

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

import net.sf.json.JSONObject;

import org.apache.shiro.util.CollectionUtils;
import org.apache.shiro.util.StringUtils;

@Named("departmentcreate")
@XPortalDataService(roles = "$firm_admin", systemLog = true, description = "Department service")
@XPortalPageRequest(uri = "system/department/create", transaction = true, result = "json-xstream")
public class DepartmentCreateDataservice extends DataServiceMarker {

	@Inject
	private FirmDepartmentBO departmentBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		FirmDepartmentModel model = action.getModel(FirmDepartmentModel.class);

		String acls = XParamUtils.getString("acls", params);
		if (StringUtils.hasLength(acls)) {
			// For acls=a,b the list becomes [a, b]; an empty or missing parameter leaves whatever
			// the model already holds.
			model.setAcls(CollectionUtils.asList(acls.split(",")));
		}

		model.setFirmContext(action.getFirmPrefix());

		String departmentId = departmentBO.add(model);
		// The UUID is copied only when add returns a non-empty id; otherwise the response carries
		// the model without one.
		if (StringUtils.hasLength(departmentId)) {
			model.setUuid(departmentId);
		}

		return new ObjectWebDataservice(model);
	}

	@Override
	protected JSONObject systemLogBuilder(Object rs) {
		return rs != null ? JSONObject.fromObject(rs) : super.systemLogBuilder(rs);
	}
}
