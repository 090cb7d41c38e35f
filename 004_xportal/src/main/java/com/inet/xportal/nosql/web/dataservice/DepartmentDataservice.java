/*
 * Returns the departments for the current firm and site prefixes from the department BO. When the
 * query yields null, an empty SearchDTO is sent instead, so clients always receive a search
 * object.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.FirmDepartmentBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("departmentlist")
@XPortalDataService(description = "Department service", roles = "$firm_user")
@XPortalPageRequest(uri = "system/department/list", result = "json-xstream")
public class DepartmentDataservice extends DataServiceMarker {
	
	@Inject
	private FirmDepartmentBO departmentBO;

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// Both prefixes come from the action, so the list is scoped to the caller's firm and site.
		SearchDTO search = departmentBO.query(action.getFirmPrefix(), action.getSitePrefix());
		if (search == null) { search = new SearchDTO<>(); }
		return new ObjectWebDataservice(search);
	}

}
