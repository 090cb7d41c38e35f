/*
 * Returns the firms available to the current user for "system/userprofile/myfirm" as the search
 * result itself. Before returning, each firm's secret field is overwritten with its URI prefix, so
 * that field carries the prefix in the response.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.List;
import java.util.Map;

import javax.inject.Named;

@Named("userprofilemyfirm")
@XPortalDataService(roles = "$community", description = "User Firm service")
@XPortalPageRequest(uri = "system/userprofile/myfirm", inherit = true, result = "json-xstream")
public class UserProfileMyFirmDataservice
		extends PluginSubfirmAbstraction {
	@Override
	protected WebDataService service(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		String username = SecurityUtil.getPrincipal();
		/**  Firm Available */
		SearchDTO profile = MngmFactoryManager.INSTANCE.service().firmAvailable(username);
		// A null or empty search result skips the loop and is wrapped and returned as is.
		if(profile!=null&&profile.getTotal()>0){
			for(FirmInformation firm: (List<FirmInformation>)profile.getItems()){
				// The firm objects inside the returned result are changed in place.
				firm.setSecret(firm.getUriPrefix());
			}
		}
		return new ObjectWebDataservice(profile);
	}
}
