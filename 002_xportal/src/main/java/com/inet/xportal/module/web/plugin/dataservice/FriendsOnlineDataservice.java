/*
 * Returns the signed-in principal's friends within the current organization, through the service
 * held by the MngmFactoryManager singleton. It is open to the "$community" role rather than firm
 * users.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.Map;

import javax.inject.Named;

@Named("unifiedpushfriends")
@XPortalPageRequest(uri = "unifiedpush/list", result = "json-xstream", inherit = true)
@XPortalDataService(roles = "$community", description = "Unified Push service")
public class FriendsOnlineDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel siteDataModel, SubFirmProfile doamin, AbstractBaseAction action, Map<String, Object> inputParams) throws WebOSBOException {
		// The organization id comes from the site data and subfirm domain, not from the action, so
		// the same principal gets different lists on different subfirms.
		return new ObjectWebDataservice(MngmFactoryManager.INSTANCE.service().friends(FirmServiceUtil.getOrganId(siteDataModel, doamin), SecurityUtil.getPrincipal()));
	}
}
