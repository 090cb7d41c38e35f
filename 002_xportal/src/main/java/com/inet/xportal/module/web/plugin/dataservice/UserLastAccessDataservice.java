/*
 * Lists the firms the current user can access, each as a JSON object annotated with the user's
 * recent access. Firms are keyed by organ ID, and access records for those IDs are fetched in one
 * call. Matching records add "trackable" and "lastAccess" fields before the map values are
 * returned as a list.
 */
package com.inet.xportal.module.web.plugin.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.model.FirmInformation;
import com.inet.xportal.module.web.util.FirmServiceUtil;
import com.inet.xportal.nosql.web.bo.UserLastAccessBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.nosql.web.model.UserLastAccess;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ListWebDataservice;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import net.sf.json.JSONObject;

import org.apache.shiro.util.StringUtils;

@Named("useruserlastaccess")
@XPortalDataService(roles = "$community", description = "Delegation service")
@XPortalPageRequest(uri = "system/userlastaccess", inherit = true, result = "json-xstream")
public class UserLastAccessDataservice
		extends PluginSubfirmAbstraction {
	@Inject
	private UserLastAccessBO accessBO;
	
	@Override
	protected WebDataService service(final SiteDataModel modelConfig,
			final SubFirmProfile modelSub,
			final AbstractBaseAction targetAction,
			@SuppressWarnings("unchecked") final Map<String, Object> data) throws WebOSBOException {
		String username = SecurityUtil.getPrincipal();
		SearchDTO profile = MngmFactoryManager.INSTANCE.service().firmAvailable(username);
		// No available firms yields an empty JSON object rather than an empty list.
		if(profile==null||profile.getTotal()<=0){
			return new ObjectWebDataservice(new JSONObject());
		}
		// Keyed by organ ID, so a duplicate ID keeps the last firm, and the output order follows
		// the HashMap rather than the search result.
		Map<String,JSONObject> firms = new HashMap<>();
	    for(final FirmInformation firmInfo: (List<FirmInformation>)profile.getItems()){
	    	firms.put(firmInfo.getOrganId(), FirmServiceUtil.firmInfoBuilder(firmInfo,true));
	    }
		SearchDTO historyAccess = accessBO.recentlyAccess(username, firms.keySet());
		if(historyAccess!=null&&historyAccess.getTotal()>0){
			for(UserLastAccess access: (List<UserLastAccess>)historyAccess.getItems()){
				// Records whose web context matches no firm's organ ID are ignored.
				if(firms.containsKey(access.getWebContext())){
					firms.get(access.getWebContext()).put("trackable", access.isTrackable());
					// An empty page URI leaves lastAccess unset, while trackable is still written.
					if(StringUtils.hasLength(access.getPageUri())){
						firms.get(access.getWebContext()).put("lastAccess", access.getPageUri());
					}
				}
			}
		}
		return new ListWebDataservice(new ArrayList<>(firms.values()));
	}
}
