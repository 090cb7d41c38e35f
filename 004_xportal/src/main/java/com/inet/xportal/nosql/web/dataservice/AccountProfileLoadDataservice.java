/*
 * Answers account/profile/load requests with the current user's profile. It loads the site record
 * for the action's site ID, derives the account and organisation domains from that site and the
 * firm prefix, and asks the configured user-profile handler for the profile of the security
 * principal. When the handler returns null, an empty BaseUserModel is sent instead, so the JSON
 * result is always an object.
 */
package com.inet.xportal.nosql.web.dataservice;

import com.inet.xportal.common.profile.BaseUserModel;
import com.inet.xportal.nosql.web.bo.SiteBO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.util.SiteProfileUtil;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.context.WebContext;
import com.inet.xportal.web.deployer.ConfigureLoader;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.DataServiceMarker;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

@Named("accountprofileload")
@XPortalDataService(description = "Account service", roles = "$firm_user")
@XPortalPageRequest(uri = "account/profile/load", result = "json-xstream")
public class AccountProfileLoadDataservice extends DataServiceMarker {

	@Override
	protected WebDataService service(AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// SiteBO is fetched from the web context cache rather than injected, so it is resolved on
		// every request.
		SiteBO bo = WebContext.INSTANCE.cache().getBean(SiteBO.class);
		SiteDataModel site = bo.load(action.getSiteID());
		// Both domains are derived from the same site and firm prefix, so the profile is looked up
		// in the context of the caller's current site.
		BaseUserModel profile = ConfigureLoader.INSTANCE.ini().getHdlUserProfile().getUserProfile(SiteProfileUtil.getAccountDomain(site, action.getFirmPrefix()), SiteProfileUtil.getOrgDomain(site, action.getFirmPrefix()), SecurityUtil.getPrincipal());
		if (profile == null) { profile = new BaseUserModel(); }
		return new ObjectWebDataservice(profile);
	}

}
