/*
 * Lists the accounts of the current firm and site, filtered by department and keyword, as JSON at
 * system/account/role for $firm_user callers. Both filters are read from the request variables and
 * passed to AccountBO.queryByDepartment as they are. Unlike the other listings here, it extends
 * DiscoveryMethodDataservice rather than DataServiceMarker.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.discovery.DiscoveryMethodDataservice;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

@Named("accountrolelist")
@XPortalDataService(description = "Account Role service", roles = {
		"$firm_user" })
@XPortalPageRequest(result = "json-xstream", uri = "system/account/role")
public class AccountListDataservice extends DiscoveryMethodDataservice {

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> variables) throws WebOSBOException {
		SearchDTO roleDTO = accountBO.queryByDepartment(
				action.getFirmPrefix(), action.getSitePrefix(),
				XParamUtils.getString("department", variables),
				XParamUtils.getString("keyword", variables));
		// A null result becomes an empty SearchDTO, so the wrapped response is never null.
		if (roleDTO == null) {
			roleDTO = new SearchDTO<>();
		}
		return new ObjectWebDataservice(roleDTO);
	}
}
