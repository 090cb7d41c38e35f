/*
 * Answers social/activity/notify for firm users in one of two modes chosen by the notifylist flag:
 * a page of NOTIFY messages shaped for the client, or the unread-notification result taken
 * straight from the management service. Both modes act for the firm member built from the current
 * principal.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.utils.ActivityNotifyUtil;
import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.MessageType;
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

/**
 * 
 * @see uri : social/activity/notify[?notifylist=true]
 *
 */
@Named("socialactivitynotify")
@XPortalDataService(roles = { "$firm_user" }, description = "Social Activity service")
@XPortalPageRequest(uri = "social/activity/notify", inherit = true, result = { "json-xstream" })
public class ActivityNotifyDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel model, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String fuserid = SecurityUtil.getPrincipal();
		// notifylist defaults to false, so a request without it gets the unread result below
		// rather than the list.
		if (XParamUtils.getBoolean("notifylist", params, false)) {
			// Lists NOTIFY-type messages with an empty string as the extra filter argument, paged
			// by the page number and size read from params; activityBuilder then turns the
			// SearchDTO into the response for this user.
			SearchDTO result = MngmFactoryManager.INSTANCE.service().message(
					firmMemberDTO(model, firm, fuserid, action, params), MessageType.Type.NOTIFY.name(), "",
					getPageNumber(params), getPageSize(params));
			return new ObjectWebDataservice(ActivityNotifyUtil.activityBuilder(fuserid, result));
		}
		return new ObjectWebDataservice(MngmFactoryManager.INSTANCE.service()
				.unreadNotify(firmMemberDTO(model, firm, fuserid, action, params)));
	}

}
