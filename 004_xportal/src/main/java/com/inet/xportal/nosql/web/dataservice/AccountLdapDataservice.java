/*
 * Loads the profile of one account through the configured user profile handler and returns it as
 * JSON at system/account/ldap, for $firm_user callers. Firm and sub administrators may name any
 * account with the account parameter; all other callers get their own principal. If the handler
 * finds nothing, an IdentityDTO marked EMPTY is returned instead.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.common.profile.BaseAccountDTO;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.data.IdentityDTO;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@Named("accountldapload")
@XPortalDataService(description = "Account Role service", roles = {
		"$firm_user" })
@XPortalPageRequest(result = "json-xstream", uri = "system/account/ldap", inherit = true)
public class AccountLdapDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action,
			Map<String, Object> variables) throws WebOSBOException {
		action.getPrincipal();

		if (action.matchedRoles(
				new String[] { "$firm_admin" })) {

		} else if (action.matchedRoles(
				new String[] { "$sub_admin" })) {

		}

		String account = XParamUtils.getString("account", variables,
				action.getPrincipal());
		// Without $firm_admin or $sub_admin, any account parameter is overridden, so a plain user
		// who asks for another account still gets their own profile.
		if (!action.matchedRoles(new String[] { "$firm_admin" })
				&& !action.matchedRoles(new String[] { "$sub_admin" })) {
			account = action.getPrincipal();
		}
		
		BaseAccountDTO baseuser = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().loadAccountProfile(account);
		
		if (baseuser != null) {
			return new ObjectWebDataservice(baseuser);
		}
		return new ObjectWebDataservice(new IdentityDTO("EMPTY"));
	}

}
