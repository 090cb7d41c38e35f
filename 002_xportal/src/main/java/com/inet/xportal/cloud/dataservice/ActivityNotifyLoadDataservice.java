/*
 * Answers social/activity/loadnotify by loading one notification for the current firm member and
 * returning it shaped by ActivityNotifyUtil. The message is looked up by the activity parameter
 * within an application, which the request may name or which falls back to the action's own
 * application.
 */
package com.inet.xportal.cloud.dataservice;

import com.inet.xportal.cloud.utils.ActivityNotifyUtil;
import com.inet.xportal.module.web.api.MngmFactoryManager;
import com.inet.xportal.module.web.plugin.dataservice.PluginSubfirmAbstraction;
import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.protocol.impl.AckMessageImpl;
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
 * @see uri : social/activity/loadnotify?activity=...[&application=...]
 *
 */
@Named("socialactivityloadnotify")
@XPortalDataService(roles = { "$firm_user" }, description = "Social Activity service")
@XPortalPageRequest(uri = "social/activity/loadnotify", inherit = true, result = { "json-xstream" })
public class ActivityNotifyLoadDataservice extends PluginSubfirmAbstraction {

	@Override
	protected WebDataService service(SiteDataModel model, SubFirmProfile firm, AbstractBaseAction action,
			Map<String, Object> params) throws WebOSBOException {
		String uuid = SecurityUtil.getPrincipal();
		String app = XParamUtils.getString("application", params);
		// An absent or empty application parameter, e.g. application= with no value, falls back to
		// action.getApplication().
		if (!StringUtils.hasLength(app))
			app = action.getApplication();
		// The activity parameter is passed as read, so when it is absent messageLoad receives
		// whatever XParamUtils.getString returns for a missing key.
		AckMessageImpl result = MngmFactoryManager.INSTANCE.service().messageLoad(
				firmMemberDTO(model, firm, uuid, action, params), app, XParamUtils.getString("activity", params));
		return new ObjectWebDataservice(ActivityNotifyUtil.activityBuilder(uuid, result));
	}
}
