/*
 * Shows a binary attached to an activity inline at social/activity/inlineview. The result type is
 * "stream-cache" rather than a plain stream. It follows the download service step for step, except
 * that inline() returns true and the work goes to inlineService instead of downloadService.
 */
package com.inet.xportal.social.commservice;

import com.inet.xportal.nosql.web.model.SiteDataModel;
import com.inet.xportal.nosql.web.model.SubFirmProfile;
import com.inet.xportal.social.model.ActivityStream;
import com.inet.xportal.web.action.AbstractBaseAction;
import com.inet.xportal.web.action.FileDownloadAction;
import com.inet.xportal.web.annotation.XPortalDataService;
import com.inet.xportal.web.annotation.XPortalPageRequest;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.web.interfaces.ObjectWebDataservice;
import com.inet.xportal.web.interfaces.WebDataService;
import com.inet.xportal.web.util.XParamUtils;

import java.util.Map;

import javax.inject.Named;

@XPortalDataService(roles = "$community", description = "Document service")
@XPortalPageRequest(uri = "social/activity/inlineview", inherit = true, 
	action = "com.inet.xportal.web.action.FileDownloadAction", result = "stream-cache")
@Named("socialactivityinlineview")
public class ActivityBinaryViewDataservice extends ActivityStreamAbstraction {

	@Override
	protected boolean inline() {
		return true;
	}

	@Override
	protected WebDataService service(SiteDataModel site, SubFirmProfile company, 
			String organId, Map<String, String> departments, String principal,
			ActivityStream activity, AbstractBaseAction action, Map<String, Object> params) throws WebOSBOException {
		// The cast is valid because the annotation configures FileDownloadAction as this page's
		// action.
		FileDownloadAction down = (FileDownloadAction) action;
		// "binary" names the attachment of the already loaded activity to render inline.
		Object result = inlineService(down, activity, XParamUtils.getString("binary", params));
		return new ObjectWebDataservice(result);
	}
}
