/*
 * Lists the accounts of the current firm and site as JSON at system/account/userlist, for
 * $firm_user callers. service passes the action's firm and site prefixes to AccountBO.queryBySite
 * and wraps the result in an ObjectWebDataservice.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.nosql.web.bo.AccountBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.AccountDataModel;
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

@Named("accountldaploaduserlist")
@XPortalDataService(description = "Account Firm service", roles = {
		"$firm_user" })
@XPortalPageRequest(result = "json-xstream", uri = "system/account/userlist", inherit = true)
public class AccountFirmUserDataservice extends DataServiceMarker {

	@Inject
	private AccountBO accountBO;

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> variables) throws WebOSBOException {
		SearchDTO<AccountDataModel> result = this.accountBO
				.queryBySite(action.getFirmPrefix(), action.getSitePrefix());

		// A null query result is replaced by an empty SearchDTO, so the response always carries an
		// object rather than null.
		if (result == null) {
			result = new SearchDTO<AccountDataModel>();
		}
		return new ObjectWebDataservice(result);
	}

}
