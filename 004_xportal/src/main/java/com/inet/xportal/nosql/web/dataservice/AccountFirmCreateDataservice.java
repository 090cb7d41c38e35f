package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.annotation.XPortalRedirect;

import javax.inject.Named;

/**
 * The Account config creation web data service.
 */
@Named("ldapfirmacctcreate")
@XPortalPageRequest(uri = "system/account/create",
      redirect = @XPortalRedirect(path = "system/account/verify", optional = true), transaction = true,
      result = "json-xstream")
@XPortalDataService(roles = { "$firm_admin" }, description = "Account Firm service")
public class AccountFirmCreateDataservice extends AccountCreateAbstraction {
}
