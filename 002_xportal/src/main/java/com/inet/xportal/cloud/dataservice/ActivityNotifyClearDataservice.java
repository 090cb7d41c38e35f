/*
 * Handles the social/activity/clearnotify request inside a transaction. It reads the notification
 * id from the activity parameter and asks the management service to remove it for the firm member
 * built from the current principal.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.SecurityUtil;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

import org.apache.shiro.util.StringUtils;

/**
 * 
 * Removes a social activity notification of the current user.
 *
 */
@Named("socialactivityclearnotify")
@XPortalDataService(roles = { "$community" }, description = "Social Activity service")
@XPortalPageRequest(uri = "social/activity/clearnotify", inherit = true, transaction = true, result = {
		"json-xstream" })
public class ActivityNotifyClearDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel model, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		// The principal id is only used to build the member DTO passed to messageRemove.
		String uuid = SecurityUtil.getPrincipal();
		String fnotifyid = XParamUtils.getString("activity", params);
		// A missing or empty activity id skips the removal, yet the response is still SUCCESS, so
		// the reply does not tell the caller whether anything was removed.
		if (StringUtils.hasLength(fnotifyid))
			MngmFactoryManager.INSTANCE.service().messageRemove(fnotifyid,
					firmMemberDTO(model, firm, uuid, action, params));
		return new ObjectWebDataservice("SUCCESS");
	}
}
